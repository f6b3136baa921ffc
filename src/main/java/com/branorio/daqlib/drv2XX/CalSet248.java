package com.branorio.daqlib.drv2XX;

import com.branorio.util.ByteConverter;
import com.branorio.util.ClassUtils;

public class CalSet248
{
    public static final int RAW_SIZE = 32;

    /* Analog gain adjustment */
    private long[] mOffsGain = new long[4];
    /* digital gain adjustment for analog gain */
    private long[] mGainGain = new long[4];

    /**
     * The layout is 4 OffsGain and 4 GainGain words, each 4 bytes and byte-swapped, matching
     * RAW_SIZE, 32 bytes.
     */
    public CalSet248(byte[] raw)
    {
        int offset = 0;
        for (int i = 0; i < 4; i++)
        {
            // The long mask keeps the swapped word unsigned for the range check.
            mOffsGain[i] = 0xFFFFFFFFL & ByteConverter.swapIntEndian(ByteConverter.bytesToInt(raw, offset));
            offset += 4;
        }
        for (int i = 0; i < 4; i++)
        {
            mGainGain[i] = 0xFFFFFFFFL & ByteConverter.swapIntEndian(ByteConverter.bytesToInt(raw, offset));
            offset += 4;
        }
        // validate
        for (int i = 0; i < 4; i++)
        {
            // Out-of-range entries revert to their nominal values.
            if ((mOffsGain[i] < 0x1FC00) || (mOffsGain[i] > 0x20400))
            {
                mOffsGain[i] = 0x20000;
            }
            if ((mGainGain[i] < 0x3D666) || (mGainGain[i] > 0x3F666))
            {
                mGainGain[i] = 0x3E666;
            }
        }
    }

    /**
     * Adjust a raw 18-bit, two's complement value according to the calibration data
     * @param raw raw 18-bit, two's complement value
     * @param channel gain index
     * @return adjusted raw value
     */
    public int adjustRawValue(int raw, int channel)
    {
        ClassUtils.validateIntParam(channel, 0, mOffsGain.length - 1, "gainIdx", false);
        int offsGainWithAlgorithmAdjust = (int) ((0x20000 - mOffsGain[channel]));
        int gainGainEffective = (int) (((mGainGain[channel] + (0x20000 - mOffsGain[channel])) - 0x20000));
        // With nominal data, 0x20000 maps to itself, and other values scale about midscale by
        // roughly 0.487.
        double adjusted = ((((raw & 0x3ffff) + offsGainWithAlgorithmAdjust) - 0x20000) * (0x1E666 / (double) gainGainEffective)) + 0x20000;
        return (int) Math.floor(adjusted);
    }
}
