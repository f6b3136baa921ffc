/*
 * Holds PLL settings and serializes them into a fixed 16-byte record. The frequency constructor
 * derives the settings by calling PllUtils.calculateDivider, then PllUtils.calculatePQ with the
 * ModDef divider bounds, and stores the output frequency together with both divisors.
 */
package com.branorio.daqlib;

import com.branorio.util.ByteConverter;

public class SyncPll {
    public static final int RAW_SIZE = 16;

    private final float mPllFrq;
    private final int mPllPt;
    private final int mPllQt;
    private final long mPllDiv;
    private final long mLogDiv;

    public SyncPll(float pllFrq, int pllPt, int pllQt, long pllDiv, long logDiv) {
        mPllFrq = pllFrq;
        mPllPt = pllPt;
        mPllQt = pllQt;
        mPllDiv = pllDiv;
        mLogDiv = logDiv;
    }

    public SyncPll(double frequency, int mainFactor) {
        PllUtils.CalcDivRes calcDivRes = PllUtils.calculateDivider(frequency, mainFactor);
        double realFreq = calcDivRes.getRealFreq();
        int pllDiv = calcDivRes.getPllDiv();
        int mainDiv = calcDivRes.getMainDiv();
        PllUtils.CalcPqRes calcPqRes = PllUtils.calculatePQ(realFreq, ModDef.CY22150_MINP,
                ModDef.CY22150_MAXP, ModDef.CY22150_MINQ, ModDef.CY22150_MAXQ,
                ModDef.CY22150_MIN_VCO, ModDef.CY22150_MAX_VCO, mainFactor);
        double fReal = calcPqRes.getFReal();
        int pllPt = calcPqRes.getPt();
        int pllQt = calcPqRes.getQt();

        // The achieved frequency is divided back down by both divisors: fReal 132000000 with
        // pllDiv 11 and mainDiv 12 gives 1000000. When calculatePQ reports an out-of-range input,
        // fReal is 0, so this value is 0 and P and Q are -1.
        mPllFrq = (float) ((fReal / pllDiv) / mainDiv);
        mPllPt = pllPt;
        mPllQt = pllQt;
        mPllDiv = pllDiv;
        mLogDiv = mainDiv;

    }

    public long getLogDiv() {
        return mLogDiv;
    }

    public long getPllDiv() {
        return mPllDiv;
    }

    public float getPllFrq() {
        return mPllFrq;
    }

    public int getPllPt() {
        return mPllPt;
    }

    public int getPllQt() {
        return mPllQt;
    }

    /**
     * Writes 4 + 2 + 2 + 4 + 4 = 16 bytes in field order; P and Q are narrowed to short and both
     * divisors to int.
     */
    public byte[] toByteArray() {
        byte[] result = new byte[RAW_SIZE];
        int pos = 0;

        pos = ByteConverter.floatToBytes(mPllFrq, result, pos);
        pos = ByteConverter.shortToBytes((short) mPllPt, result, pos);
        pos = ByteConverter.shortToBytes((short) mPllQt, result, pos);
        pos = ByteConverter.intToBytes((int) mPllDiv, result, pos);
        pos = ByteConverter.intToBytes((int) mLogDiv, result, pos);

        return result;
    }
}
