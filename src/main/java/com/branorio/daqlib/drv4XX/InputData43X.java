/*
 * Decodes a fixed-layout acquisition reply into seven 4-byte scalar fields followed by two
 * 32-entry arrays, all read in order by the constructor; getters return the stored values, with
 * the arrays copied.
 */
package com.branorio.daqlib.drv4XX;

import com.branorio.util.ByteConverter;

public class InputData43X {
    private int mPortOut;
    private int mPortOcs;
    private int mPortUcs;
    private int mRdCnt;
    private int mDisDiv;
    private int mDOut;
    private int mVccIs;
    private int[] mAdcI;
    private int[] mAdcV;

    /**
     * Scalars occupy offsets 0 to 24; mAdcI starts at 28 and mAdcV at 156, so raw_data must hold
     * at least 284 bytes (7*4 + 64*4).
     */
    public InputData43X(byte[] raw_data) {
        int pos = 0;

        mPortOut = ByteConverter.bytesToInt(raw_data, pos);
        pos += 4;

        mPortOcs = ByteConverter.bytesToInt(raw_data, pos);
        pos += 4;

        mPortUcs = ByteConverter.bytesToInt(raw_data, pos);
        pos += 4;

        mRdCnt = ByteConverter.bytesToInt(raw_data, pos);
        pos += 4;

        mDisDiv = ByteConverter.bytesToInt(raw_data, pos);
        pos += 4;

        mDOut = ByteConverter.bytesToInt(raw_data, pos);
        pos += 4;

        mVccIs = ByteConverter.bytesToInt(raw_data, pos);
        pos += 4;

        mAdcI = new int[32];
        mAdcV = new int[32];
        // Unlike the 416 layout, no calibration set is applied here, so mAdcI and mAdcV stay raw
        // readings.
        for (int i = 0; i < mAdcI.length; i++) {
            mAdcI[i] = ByteConverter.bytesToInt(raw_data, pos);
            pos += 4;
        }

        for (int i = 0; i < mAdcV.length; i++) {
            mAdcV[i] = ByteConverter.bytesToInt(raw_data, pos);
            pos += 4;
        }
    }

    public int getPortOut() {
        return mPortOut;
    }

    public int getPortOcs() {
        return mPortOcs;
    }

    public int getPortUcs() {
        return mPortUcs;
    }
    public int getRdCnt() {
        return mRdCnt;
    }

    public int getDisDiv() {
        return mDisDiv;
    }

    public int getDOut() {
        return mDOut;
    }

    public int getVccIs() {
        return mVccIs;
    }

    /**
     * Returns a copy so callers cannot change this object's readings.
     */
    public int[] getAdcI() {
        int [] result = new int[mAdcI.length];
        System.arraycopy(mAdcI, 0, result, 0, mAdcI.length);
        return result;
    }
    public int[] getAdcV() {
        int [] result = new int[mAdcV.length];
        System.arraycopy(mAdcV, 0, result, 0, mAdcV.length);
        return result;
    }
}
