/*
 * Holds an immutable virtual-link configuration of fifteen values, thirteen ints and two booleans,
 * set once by the constructor and read through getters. toByteArray flattens it into a 60-byte
 * record. isTransmit reads a flag bit out of the mode value rather than keeping a separate field.
 */
package com.branorio.daqlib.drv6XX;

import com.branorio.util.ByteConverter;

public class VirtualLinkCfg664 {

    /**
     * Fifteen fields at four bytes each give 60. Each of the two booleans takes a full int slot,
     * so they do not make the record shorter.
     */
    public static final int RAW_SIZE = 60;

    private final int mVlId;
    /**
     * Fragmentation and EDE enable are booleans, but mIcmpEn is an int, so ICMP enable is written
     * exactly as passed rather than reduced to 0 or 1.
     */
    private final boolean mFragEn;
    private final int mIcmpEn;
    private final int mMode;
    private final int mBag;
    private final int mMtu;
    private final int mMaxJitter;
    private final int mSkewMax;
    private final int mSkewDelay;
    private final int mPrevSnRange;
    private final boolean mEdeEn;
    private final int mEdeSid;
    private final int mEdeSkewMax;
    private final int mEdeAgeMax;
    private final int mEdeLagMax;

    public VirtualLinkCfg664(int vlId, boolean fragEn, int icmpEn, int mode,
                             int bag, int mtu, int maxJitter, int skewMax,
                             int skewDelay, int prevSnRange,
                             boolean edeEn, int edeSid, int edeSkewMax,
                             int edeAgeMax, int edeLagMax) {
        
        mVlId = vlId;
        mFragEn = fragEn;
        mIcmpEn = icmpEn;
        mMode = mode;
        mBag = bag;
        mMtu = mtu;
        mMaxJitter = maxJitter;
        mSkewMax = skewMax;
        mSkewDelay = skewDelay;
        mPrevSnRange = prevSnRange;
        mEdeEn = edeEn;
        mEdeSid = edeSid;
        mEdeSkewMax = edeSkewMax;
        mEdeAgeMax = edeAgeMax;
        mEdeLagMax = edeLagMax;
    }

    public int getVLID() { return mVlId; }
    public boolean getFragEn() { return mFragEn; }
    public int getIcmpEn() { return mIcmpEn; }
    public int getMode() { return mMode; }

    // Bit 30 of the mode marks a transmit link.
    public boolean isTransmit() {
        // Only that one bit is tested and the rest of the mode is ignored. For example, 0x40000001
        // gives true, while 0x80000000 and 0x3FFFFFFF both give false.
        return (mMode & 0x40000000) != 0;
    }

    public int getBag() { return mBag; }
    public int getMtu() { return mMtu; }
    public int getMaxJitter() { return mMaxJitter; }
    public int getSkewMax() { return mSkewMax; }
    public int getSkewDelay() { return mSkewDelay; }
    public int getPrevSnRange() { return mPrevSnRange; }
    public boolean getEdeEn() { return mEdeEn; }
    public int getEdeSid() { return mEdeSid; }
    public int getEdeSkewMax() { return mEdeSkewMax; }
    public int getEdeAgeMax() { return mEdeAgeMax; }
    public int getEdeLagMax() { return mEdeLagMax; }

    // Serializes all fields in declaration order, booleans as 0/1 ints.
    public byte[] toByteArray() {

        byte[] buf = new byte[RAW_SIZE];
        int offset = 0;

        // Each write returns the offset for the next one, so this sequence fixes the byte layout.
        // mVlId sits at offset 0, and mEdeLagMax fills the last four bytes, starting at 56.
        offset = ByteConverter.intToBytes(mVlId, buf, offset);
        offset = ByteConverter.intToBytes(mFragEn ? 1 : 0, buf, offset);
        offset = ByteConverter.intToBytes(mIcmpEn, buf, offset);
        offset = ByteConverter.intToBytes(mMode, buf, offset);
        offset = ByteConverter.intToBytes(mBag, buf, offset);
        offset = ByteConverter.intToBytes(mMtu, buf, offset);
        offset = ByteConverter.intToBytes(mMaxJitter, buf, offset);
        offset = ByteConverter.intToBytes(mSkewMax, buf, offset);
        offset = ByteConverter.intToBytes(mSkewDelay, buf, offset);
        offset = ByteConverter.intToBytes(mPrevSnRange, buf, offset);
        offset = ByteConverter.intToBytes(mEdeEn ? 1 : 0, buf, offset);
        offset = ByteConverter.intToBytes(mEdeSid, buf, offset);
        offset = ByteConverter.intToBytes(mEdeSkewMax, buf, offset);
        offset = ByteConverter.intToBytes(mEdeAgeMax, buf, offset);
        ByteConverter.intToBytes(mEdeLagMax, buf, offset);

        return buf;
    }
}
