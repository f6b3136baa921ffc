package com.branorio.daqlib.drv2XX;

import com.branorio.util.ByteConverter;
import com.branorio.util.ClassUtils;

public class CalSet208
{
    public static final int RAW_SIZE = 100;

    private short[] mCal = new short[4];
    /* Analog gain adjustment */
    private long[] mOffsGain = new long[12];
    /* digital gain adjustment for analog gain */
    private long[] mGainGain = new long[12];

    /**
     * The layout is 4 single bytes, then 12 OffsGain and 12 GainGain words, each 4 bytes and
     * byte-swapped. That totals RAW_SIZE, 100 bytes.
     */
    public CalSet208(byte[] raw)
    {
        int offset = 0;
        for (int i = 0; i < 4; i++)
        {
            mCal[i] = (short) (raw[offset++] & 0xFF);
        }
        for (int i = 0; i < 12; i++)
        {
            // Masking into a long keeps the word unsigned, so a high bit cannot turn it negative
            // before the range check.
            mOffsGain[i] = 0xFFFFFFFFL & ByteConverter.swapIntEndian(ByteConverter.bytesToInt(raw, offset));
            offset += 4;
        }
        for (int i = 0; i < 12; i++)
        {
            mGainGain[i] = 0xFFFFFFFFL & ByteConverter.swapIntEndian(ByteConverter.bytesToInt(raw, offset));
            offset += 4;
        }
        // validate
        for (int i = 0; i < 12; i++)
        {
            // An out-of-range entry falls back to its nominal value instead of failing
            // construction.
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
        // The channel indexes both 12-entry tables.
        ClassUtils.validateIntParam(channel, 0, 11, "gainIdx", false);
        int offsGainWithAlgorithmAdjust = (int) ((0x20000 - mOffsGain[channel]));
        int gainGainEffective = (int) (((mGainGain[channel] + (0x20000 - mOffsGain[channel])) - 0x20000));
        // With nominal data, midscale 0x20000 maps to itself. Other values scale about their
        // distance from midscale by 0x1E666/0x3E666, about 0.487: raw 0x30000 gives 162999.
        double adjusted = ((((raw & 0x3ffff) + offsGainWithAlgorithmAdjust) - 0x20000) * (0x1E666 / (double) gainGainEffective)) + 0x20000;
        return (int) Math.floor(adjusted);
    }
}
