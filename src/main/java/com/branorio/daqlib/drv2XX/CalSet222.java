package com.branorio.daqlib.drv2XX;

import com.branorio.util.ByteConverter;

public class CalSet222
{
    public static final int RAW_SIZE = 72;

    // calibration data values:
    /** AI-222 Excitation current levels for 3.3V nominal bridge excitation (normalized in Amps) */
    private final double[] mIExc3 = new double[12];
    /** AI-222 Excitation current levels for 4.0V nominal bridge excitation (normalized in amps) */
    private final double[] mIExc4 = new double[12];

    /**
     * With these zeros, the Iexc branch of convertValue divides by 0.0 and returns Infinity or
     * NaN.
     */
    public CalSet222()
    {
        for (int i = 0; i < 12; i++)
        {
            mIExc3[i] = 0.0;
            mIExc4[i] = 0.0;
        }
    }

    /**
     * The constructor reads 12 pairs of 3-byte fields, the 3.3V value first, for 72 bytes.
     */
    public CalSet222(byte[] raw)
    {
        int offset = 0;
        byte[] normRaw = new byte[4];

        for (int i = 0; i < 12; i++)
        {
            // 3.3V items
            normRaw[0] = 0;
            // The 3-byte field is reversed into the low three bytes of a buffer whose first byte
            // is zero.
            normRaw[1] = raw[offset + 2];
            normRaw[2] = raw[offset + 1];
            normRaw[3] = raw[offset + 0];
            offset += 3;
            // The stored value is divided by 1e10. For example, 1000000 becomes 1e-4 A.
            mIExc3[i] = ((double) ByteConverter.bytesToInt(normRaw, 0)) / 10000.0 / 1000000.0;

            // 4.0V items
            normRaw[0] = 0;
            normRaw[1] = raw[offset + 2];
            normRaw[2] = raw[offset + 1];
            normRaw[3] = raw[offset + 0];
            offset += 3;
            mIExc4[i] = ((double) ByteConverter.bytesToInt(normRaw, 0)) / 10000.0 / 1000000.0;
        }
    }

    /**
     * Convert raw AI-222 analog sensor value to Volts.
     * @param raw raw analog value from status buffer
     * @param channel channel number
     * @param firstStep conversion selection
     * @param type gain type
     * @param vexc excitation voltage
     * @return floating point calibrated volts
     */
    public double convertValue(int raw, int channel, int firstStep, int type, double vexc)
    {
        double volts;
        // The channel indexes the 12-entry excitation tables.
        if ((channel < 0) || (channel >= 12))
        {
            throw new IllegalArgumentException("" + channel + " is not a valid AI-222 analog sensor channel.");
        }
        // Below 0x00400002 the raw 24-bit count maps linearly to -4990..+4990: 0 gives -4990 and
        // 16777215 gives +4990. The result is then divided by 2 to the power of the translated
        // gain code.
        if (firstStep < 0x00400002)
        {
            /* voltage converion */
            volts = ((((((double) raw) * 9980.0) / 16777215.0) - 4990.0) / (1 << Drv212.AI222_GAIN_XLAT(type)));
            switch (firstStep & 0x03)
            {
                case 0:
                case 1:
                    // no change
                    break;

                case 2:
                    // Mode 2 subtracts twice the excitation voltage, and mode 3 doubles the
                    // result.
                    volts -= (2.0 * vexc);
                    break;
                case 3:
                    volts *= 2.0;
                    break;
            }
        }
        else
        {
            /* Iexc conversion */
            volts = ((((((double) raw) * 4.096) / 16777215.0) - 2.048) / (1 << Drv212.AI222_GAIN_XLAT(type)));
            // This path spans -2.048..+2.048 before gain. Only a low-bits value of 4 selects the
            // 4.0V current table; every other value uses the 3.3V table.
            switch (firstStep & 0x07)
            {
                case 4:
                    volts = (volts / mIExc4[channel]);
                    break;

                case 0:
                case 1:
                case 2:
                case 3:
                case 5:
                case 6:
                case 7:
                default:  /* 3.3 volt excitation */
                    volts = (volts / mIExc3[channel]);
                    break;
            }
        }
        return volts;
    }
}
