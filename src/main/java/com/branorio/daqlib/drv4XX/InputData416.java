/*
 * Decodes one fixed-layout status reply into 4-byte integer fields read in sequence, then derives
 * calibrated values from the 16 ADC readings with a CalSet416. The constructor does all parsing at
 * once, so each getter only returns stored state, and the array getters hand out fresh copies so
 * callers cannot alter the parsed data.
 */
package com.branorio.daqlib.drv4XX;

import com.branorio.util.ByteConverter;

public class InputData416 {
    private int mCfg;
    private int mPort0out;

    private int mAdcsts;
    private int mPort0ocs;
    private int mPort0ucs;
    private int mRdcnt;

    private int mAdcdata0;  // ADC data
    private int mAdcdata1;
    private int mDisdiv;
    private int mDout;

    private int mVccis;

    private int[] mOcl;
    private int[] mUcl;
    private int[] mAdc;
    private int[] mCur;

    /**
     * Fields are read at 4-byte steps: eleven scalars at offsets 0 to 40, then three 16-entry
     * arrays starting at 44, 108 and 172, so raw_data must hold at least 236 bytes.
     */
    public InputData416(byte[] raw_data, CalSet416 calSet416) {
        int pos = 0;
        mCfg = ByteConverter.bytesToInt(raw_data, pos);

        pos += 4;
        mPort0out = ByteConverter.bytesToInt(raw_data, pos);


        pos += 4;
        mAdcsts = ByteConverter.bytesToInt(raw_data, pos);

        pos += 4;
        mPort0ocs = ByteConverter.bytesToInt(raw_data, pos);
        pos += 4;
        mPort0ucs = ByteConverter.bytesToInt(raw_data, pos);

        pos += 4;
        mRdcnt = ByteConverter.bytesToInt(raw_data, pos);

        pos += 4;
        mAdcdata0 = ByteConverter.bytesToInt(raw_data, pos);

        pos += 4;
        mAdcdata1 = ByteConverter.bytesToInt(raw_data, pos);
        pos += 4;
        mDisdiv = ByteConverter.bytesToInt(raw_data, pos);

        pos += 4;
        mDout = ByteConverter.bytesToInt(raw_data, pos);

        pos += 4;
        mVccis = ByteConverter.bytesToInt(raw_data, pos);

        // This step moves past mVccis to offset 44; inside the loops pos advances after each read,
        // so consecutive arrays follow with no gap.
        pos += 4;
        mOcl = new int[16];
        mUcl = new int[16];
        mAdc = new int[16];
        for (int i = 0; i < mOcl.length; i++) {
            mOcl[i] = ByteConverter.bytesToInt(raw_data, pos);
            pos += 4;
        }
        for (int i = 0; i < mUcl.length; i++) {
            mUcl[i] = ByteConverter.bytesToInt(raw_data, pos);
            pos += 4;
        }
        for (int i = 0; i < mAdc.length; i++) {
            mAdc[i] = ByteConverter.bytesToInt(raw_data, pos);
            pos += 4;
        }

        // Calibration needs the fully read mAdc, so it must stay after the third loop; a null
        // calSet416 throws NullPointerException here.
        mCur =  calSet416.adjustData(mAdc);

    }

    public int getCfg() {
        return mCfg;
    }

    public int getPort0out() {
        return mPort0out;
    }
    public int getAdcsts() {
        return mAdcsts;
    }

    public int getPort0ocs() {
        return mPort0ocs;
    }

    public int getPort0ucs() {
        return mPort0ucs;
    }

    public int getRdcnt() {
        return mRdcnt;
    }

    public int getAdcdata0() {
        return mAdcdata0;
    }

    public int getAdcdata1() {
        return mAdcdata1;
    }

    public int getDisdiv() {
        return mDisdiv;
    }

    public int getDout() {
        return mDout;
    }

    public int getVccis() {
        return mVccis;
    }

    /**
     * Copies into a new array of the same length so the parsed values stay unchanged whatever the
     * caller does with the result.
     */
    public int[] getOcl() {
        int [] result = new int[mOcl.length];
        System.arraycopy(mOcl, 0, result, 0, mOcl.length);
        return result;
    }

    public int[] getUcl() {
        int [] result = new int[mUcl.length];
        System.arraycopy(mUcl, 0, result, 0, mUcl.length);
        return result;
    }

    public int[] getAdc() {
        int [] result = new int[mAdc.length];
        System.arraycopy(mAdc, 0, result, 0, mAdc.length);
        return result;
    }
    public int[] getCur() {
        int [] result = new int[mCur.length];
        System.arraycopy(mCur, 0, result, 0, mCur.length);
        return result;
    }
}
