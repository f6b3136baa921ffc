package com.branorio.daqlib.drv4XX;

import com.branorio.util.ByteConverter;

/**
 * Class representing the config set up from immediate DaqBios commands from the 403.
 */
public class InitSdCfg403 {
    private int mConfig;
    private int[] mValues;
    private int mDataSize;

    /**
     * Use this constructor if you are making an init type command for the 403.
     * @param config  Configuration of inputs
     * @param values Input configuration values
     * @param dataSize  Data size.
     */
    public InitSdCfg403(int config, int[] values, int dataSize) {
        mConfig = config;
        mDataSize = dataSize;
        // Keeps only the low dataSize bits of each value. dataSize 8 gives 0xFF, and dataSize 0
        // clears every value.
        int mask = 0;
        for(int i = 0; i < dataSize; i++)
        {
            mask |= (1 << i);
        }

        mValues = new int[values.length];
        for(int i = 0; i < values.length; i++) {
            mValues[i] = (values[i] & mask);
        }
    }

    /**
     * Use this constructor if you are storing an init type command from the 403.
     * @param data The config to parse out.
     * @param dataSize Data size.
     */
    public InitSdCfg403(final byte[] data, int dataSize) {
        mDataSize = dataSize;
        mConfig = ByteConverter.bytesToInt(data, 0);
        // Each 4-byte group after the config holds three values, so 16 bytes give 3 groups and 9
        // values. A trailing partial group is ignored.
        mValues = new int[(((data.length - 4)/4)*3)];  // Skip the leading 4 byte config.
        for(int i = 0; i < mValues.length; i++) {
            // Value i comes from byte 4g+7, 4g+6 or 4g+5 of group g = i/3, so i = 3 reads byte 11.
            // Byte 4g+4 is never used.
            int idx = ((i/3)+1) * 7 - i;
            mValues[i] = data[idx] & 0xFF;
        }
    }

    public int getConfig() {
        return mConfig;
    }

    public int[] getValues() {
        int[] result = new int[mValues.length];
        System.arraycopy(mValues, 0, result, 0, mValues.length);
        return result;
    }

    public byte[] toByteArray() {
        // Rounds up to whole groups, so 4 values need 2 groups and 12 bytes.
        int size = mValues.length/3;
        if (mValues.length % 3 != 0) {
            size++;
        }

        byte[] data = new byte[4 + 4*size];
        for(int i = 0; i < data.length;i++) {
            data[i] = 0;
        }
        ByteConverter.intToBytes(mConfig, data, 0);

        for(int i = 0; i < mValues.length; i++) {

            // Uses the same placement as the parser, and only the low 8 bits survive.
            data[((i/3)+1) * 7 - i] = (byte) (mValues[i] & 0xFF);
        }

        return data;
    }
}
