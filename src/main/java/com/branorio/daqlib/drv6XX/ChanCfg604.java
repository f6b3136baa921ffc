/*
 * Holds fifteen 32-bit register values for one channel and packs them into a 60-byte block. Values
 * are fixed at construction, read back through getters, and serialized by toByteArray in the
 * constructor's parameter order.
 */
package com.branorio.daqlib.drv6XX;

import com.branorio.util.ByteConverter;

public class ChanCfg604 {

    /**
     * Each field keeps an unsigned 32-bit value inside a long, always in the range 0 to
     * 4294967295.
     */
    private long mLr;
    private long mCtr;
    private long mCcr;
    private long mCr0;
    private long mCr1;
    private long mTbr;
    private long mIer;
    private long mIdba;
    private long mIdbb;
    private long mIdbz;
    private long mIdbt;
    private long mQed;
    private long mOw;
    private long mInc;
    private long mIfwr;


    public ChanCfg604(long lr,
                      long ctr,
                      long ccr,
                      long cr0,
                      long cr1,
                      long tbr,
                      long ier,
                      long idba,
                      long idbb,
                      long idbz,
                      long idbt,
                      long qed,
                      long ow,
                      long inc,
                      long ifwr) {
        // Masking keeps only the low 32 bits, so an argument of -1 is stored as 4294967295 and
        // 0x100000001L as 1; callers can pass ints with the sign bit set without getting a
        // negative value back.
        mLr = lr & 0xFFFFFFFFl;
        mCtr = ctr & 0xFFFFFFFFl;
        mCcr = ccr & 0xFFFFFFFFl;
        mCr0 = cr0 & 0xFFFFFFFFl;
        mCr1 = cr1 & 0xFFFFFFFFl;
        mTbr = tbr & 0xFFFFFFFFl;
        mIer = ier & 0xFFFFFFFFl;
        mIdba = idba & 0xFFFFFFFFl;
        mIdbb = idbb & 0xFFFFFFFFl;
        mIdbz = idbz & 0xFFFFFFFFl;
        mIdbt = idbt & 0xFFFFFFFFl;
        mQed = qed & 0xFFFFFFFFl;
        mOw = ow & 0xFFFFFFFFl;
        mInc = inc & 0xFFFFFFFFl;
        mIfwr = ifwr & 0xFFFFFFFFl;
    }

    public long getIdbz() {
        return mIdbz;
    }

    public long getIer() {
        return mIer;
    }

    public long getCr0() {
        return mCr0;
    }

    public long getCtr() {
        return mCtr;
    }

    public long getCr1() {
        return mCr1;
    }

    public long getIdbt() {
        return mIdbt;
    }

    public long getIfwr() {
        return mIfwr;
    }

    public long getTbr() {
        return mTbr;
    }

    public long getQed() {
        return mQed;
    }

    public long getIdba() {
        return mIdba;
    }

    public long getIdbb() {
        return mIdbb;
    }

    public long getLr() {
        return mLr;
    }

    public long getCcr() {
        return mCcr;
    }

    public long getInc() {
        return mInc;
    }

    public long getOw() {
        return mOw;
    }

    /**
     * Writes word k at byte offset 4 * k, so lr fills bytes 0 to 3 and ifwr fills bytes 56 to 59.
     * The order follows the constructor's parameters, not the order of the getters.
     */
    public byte[] toByteArray() {
        byte rv[] = new byte[60];

        // The int cast keeps the same low 32 bits, so 4294967295 goes out as the int -1 and the
        // value round-trips bit for bit.
        ByteConverter.intToBytes((int)mLr, rv, 0 * 4);
        ByteConverter.intToBytes((int)mCtr, rv, 1 * 4);
        ByteConverter.intToBytes((int)mCcr, rv, 2 * 4);
        ByteConverter.intToBytes((int)mCr0, rv, 3 * 4);
        ByteConverter.intToBytes((int)mCr1, rv, 4 * 4);
        ByteConverter.intToBytes((int)mTbr, rv, 5 * 4);
        ByteConverter.intToBytes((int)mIer, rv, 6 * 4);
        ByteConverter.intToBytes((int)mIdba, rv, 7 * 4);
        ByteConverter.intToBytes((int)mIdbb, rv, 8 * 4);
        ByteConverter.intToBytes((int)mIdbz, rv, 9 * 4);
        ByteConverter.intToBytes((int)mIdbt, rv, 10 * 4);
        ByteConverter.intToBytes((int)mQed, rv, 11 * 4);
        ByteConverter.intToBytes((int)mOw, rv, 12 * 4);
        ByteConverter.intToBytes((int)mInc, rv, 13 * 4);

        ByteConverter.intToBytes((int)mIfwr, rv, 14 * 4);

        return rv;
    }
}
