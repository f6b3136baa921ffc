/*
 * Decodes a 48-byte parameter reply made of six 4-byte scalars, a five-entry array and a final
 * counter, all parsed once by the constructor and exposed through getters.
 */
package com.branorio.daqlib.drv4XX;

import com.branorio.util.ByteConverter;

public class InputData462 {
    private int mCfg;
    private int mPortOut;
    private int mDisSts;
    private int mPortOcs;
    private int mPortUcs;
    private int mAdcsts;
    private int[] mAdcCfg;
    private int mRdcnt;

    public InputData462(byte[] raw_data) {
        int ndx = 0;
        mCfg = ByteConverter.bytesToInt(raw_data, ndx);

        ndx += 4;
        mPortOut = ByteConverter.bytesToInt(raw_data, ndx);

        ndx += 4;
        mDisSts = ByteConverter.bytesToInt(raw_data, ndx);

        ndx += 4;
        mPortOcs = ByteConverter.bytesToInt(raw_data, ndx);

        ndx += 4;
        mPortUcs = ByteConverter.bytesToInt(raw_data, ndx);
        ndx += 4;

        mAdcsts = ByteConverter.bytesToInt(raw_data, ndx);
        ndx += 4;

        // The five entries occupy offsets 24 to 40, leaving ndx at 44 for mRdcnt.
        mAdcCfg = new int[5];
        for (int i = 0; i < mAdcCfg.length; i++) {
            mAdcCfg[i] = ByteConverter.bytesToInt(raw_data, ndx);
            ndx += 4;
        }

        // Last field, so ndx is not advanced; any bytes beyond offset 48 are ignored.
        mRdcnt = ByteConverter.bytesToInt(raw_data, ndx);
    }

    /**
     * Returns a copy, so the parsed configuration cannot be changed through the result.
     */
    public int[] getAdcCfg() {
        int [] result = new int[mAdcCfg.length];
        System.arraycopy(mAdcCfg, 0, result, 0, mAdcCfg.length);
        return result;
    }

    public int getAdcsts() {
        return mAdcsts;
    }

    public int getCfg() {
        return mCfg;
    }

    public int getDisSts() {
        return mDisSts;
    }

    public int getPortOcs() {
        return mPortOcs;
    }

    public int getPortOut() {
        return mPortOut;
    }

    public int getPortUcs() {
        return mPortUcs;
    }

    public int getRdcnt() {
        return mRdcnt;
    }
}
