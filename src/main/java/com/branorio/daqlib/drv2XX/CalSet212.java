package com.branorio.daqlib.drv2XX;

import com.branorio.util.ByteConverter;

/**
 * The raw block holds 5 gains and then 5 offsets, each 16 bits, 20 bytes in all.
 */
public class CalSet212
{
    /*
    AI-212 raw calibration data order is:
    SHORT GainRessCal[5]; // CJC gain adjust, nominal cal is 32768/32768 ie., no adjustment
    SHORT OffsetCal[5];   // CJC offsets for each of the 5 sensor types
    */
    public static final int RAW_SIZE = 20;
    // calibration data values:
    /**
     * Analog sensor gains, 32768 represents a gain of 1.0
     */
    private final int[] mGain = new int[5];
    /**
     * Analog sensor offsets, in counts
     */
    private final short[] mOffs = new short[5];

    /**
     * Construct default calibration data.  All gain values will be 1.0 and all sensor offsets will be 0.0 .
     */
    public CalSet212()
    {
        for (int i = 0; i < 5; i++)
        {
            // A gain of 0x8000 (32768) means 1.0.
            mGain[i] = 0x00008000;
            mOffs[i] = 0;
        }
    }

    /**
     * Construct calibration data object from raw data.
     * @param raw raw 212 calibration byte array.
     */
    public CalSet212(byte[] raw)
    {
        int offset = 0;
        for (int i = 0; i < 5; i++)
        {
            // The gain is read unsigned, so a value like 0x8CCD stays 36045 instead of going
            // negative.
            mGain[i] = ByteConverter.bytesToShort(raw, offset) & 0xFFFF;
            offset += 2;
        }
        for (int i = 0; i < 5; i++)
        {
            mOffs[i] = ByteConverter.bytesToShort(raw, offset);
            offset += 2;
        }
        // validate
        for (int i = 0; i < mOffs.length; i++)
        {
            // Offsets outside ±8192 counts are treated as 0.
            if ((mOffs[i] < -8192) || (mOffs[i] > 8192))
            {
                mOffs[i] = 0;
            }
        }
        for (int i = 0; i < mGain.length; i++)
        {
            // Gains are kept between 0x7333 and 0x8CCD, about 0.9 to 1.1; otherwise they reset to
            // 1.0.
            if ((mGain[i] < 0x7333) || (mGain[i] > 0x8CCD))
            {
                mGain[i] = 0x8000;
            }
        }
    }

    /**
     * Convert raw AI-212 analog sensor value to Volts.
     * @param raw raw 18-bit analog value from status buffer
     * @param channel channel number
     * @return floating point calibrated volts
     */
    public double convertValue(int raw, int channel)
    {
        double ret = 0.0;
        // Only channels 30..34 are accepted, and channel - 30 indexes the 5-entry tables.
        if ((channel < 30) || (channel > 34))
        {
            throw new IllegalArgumentException("" + channel + " is not a valid AI-212 analog CJC sensor channel");
        }

        // A reading is converted only when bit 18 is clear and bit 16 differs from bit 15.
        // Otherwise it reports +999 if bit 16 is set and -999 if not.
        if (((raw & 0x40000) == 0) && ((raw & 0x10000) != ((raw & 0x8000) << 1)))
        {
            int val = (raw & 0xFFFF);
            // Flipping bit 15 turns the 16-bit two's complement value into offset binary: 0x0000
            // becomes 32768 and 0x8000 becomes 0.
            val ^= 0x00008000;
            val -= mOffs[channel - 30];
            // After the offset is removed, the result is clamped to 0..65535.
            if (val < 0)
            {
                val = 0;
            }
            if (val > 65535)
            {
                val = 65535;
            }
            val -= 32768;
            // The value is gain-scaled about 32768, so gain 0x8000 leaves it unchanged. A right
            // shift rounds negative products down.
            val = ((val * mGain[channel - 30]) >> 15) + 32768;
			/* in normalized units */
            switch (channel)
            {
                case 34:
                {
                    // This flips bit 15 back to signed counts before scaling.
                    ret = (val ^ 0x00008000);
                    ret /= 2.45;
                    ret -= 273.0;
                }
                break;

                // The constant equals 2.5/65535, so val 0 gives -1.25 and 65535 gives +1.25 before
                // the channel multiplier.
                case 33:
                {
                    ret = ((3.8147554741741054E-5 * val) - 1.25) * 14.750;
                }
                break;

                case 32:
                {
                    ret = ((3.8147554741741054E-5 * val) - 1.25) * 42.667;
                }
                break;

                case 30:
                case 31:
                {
                    ret = ((3.8147554741741054E-5 * val) - 1.25) * 1.0;
                }
                break;
                default:
                    // The channel check above makes this branch unreachable.
                    ret = 999.0;
                    break;
            }
        }
        else
        {
            if ((raw & 0x10000) != 0)
            {
                ret = 999.0;
            }
            else
            {
                ret = -999.0;
            }
        }
        return ret;
    }
}
