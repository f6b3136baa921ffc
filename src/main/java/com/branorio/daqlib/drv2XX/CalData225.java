package com.branorio.daqlib.drv2XX;

import com.branorio.util.ByteConverter;

public class CalData225
{
    /**
     * The constructor reads 212 bytes of this block: CVolt, then 26 CVal words, then 26 COffs
     * words, each 4 bytes.
     */
    public static final int RAW_SIZE = 420;
    /**
     * CVolt Calibration reference voltage, stored in nanovolts.
     */
    private int mCVolt;
    /**
     * CVal Counts measured for each channel at the calibration reference voltage.
     */
    private int[] mCVal = new int[26];
    /**
     * COffs 24-bit two's complement offsets that set the 0V reference of each channel.
     */
    private int[] mCOffs = new int[26];
    /**
     * Gain These floating point multipliers are computed from the ratio of CVolt to CVal, and are calculated at
     * init time to reduce the amount of work required to interpret count values.
     */
    private double[] mGain = new double[26];

    /**
     * Construct object by reading internal calibration data and pre-calculating gain factors
     */
    public CalData225(byte[] bytes)
    {
        int offs = 0;
        mCVolt = ByteConverter.bytesToInt(bytes, offs);
        offs += 4;
        for (int i = 0; i < 26; i++)
        {
            mCVal[i] = ByteConverter.bytesToInt(bytes, offs);
            offs += 4;
        }
        for (int i = 0; i < 26; i++)
        {
            mCOffs[i] = ByteConverter.bytesToInt(bytes, offs);
            offs += 4;
        }
        // calc gain factors
        for (int i = 0; i < 26; i++)
        {
            // Converts nanovolts to volts. For example, a CVolt of 1,250,000,000 gives g = 1.25.
            double g = ((double) mCVolt) / 1000000000;
            /*
             * Programmers note: Essentially, we are saying that Vmax = CVal[i] * Gain[i].
             * so this code computes Gain[i] as equal to Vmax / CVal[i].  Then when values
             * are processed, each count value must be multiplied by the pre-calculated
             * floating point Gain factor to get volts.
             */
            if (mCVal[i] == 0)
            {
                // Replacing a zero count with 1 keeps the gain finite. That channel's gain then
                // equals the reference voltage in volts.
                mCVal[i] = 1; // avoid zero errors
            }
            mGain[i] = g / mCVal[i];
        }
    }

    /**
     * Convert 24-bit raw AI 225 signed data to floating point volts.
     * @param raw raw integer value
     * @param chan AI channel number
     * @return volts
     */
    public double rawToVolts(int raw, int chan)
    {
        // This keeps channels in 0..31, but the arrays hold only 26 entries.
        chan &= 0x1F;
        // The sample sits in bits 5..28. Flipping bit 23 and then subtracting 8388608 sign-extends
        // it: field 0x000000 gives 0, 0xFFFFFF gives -1, and 0x7FFFFF gives 8388607.
        raw = ((raw >> 5) & 0x00FFFFFF) ^ 0x00800000;
        raw -= 8388608;
        return ((raw - mCOffs[chan])) * mGain[chan];
    }
}
