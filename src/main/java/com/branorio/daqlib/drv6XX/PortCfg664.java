/*
 * Holds an immutable set of thirteen integer port settings, fixed by the constructor and read back
 * through getters. toByteArray turns them into a flat 52-byte record. Nothing is checked or
 * converted on the way in, so any int, including a negative one, is stored and later written as
 * given.
 */
package com.branorio.daqlib.drv6XX;

import com.branorio.util.ByteConverter;

public class PortCfg664 {

    /**
     * Byte length of the record built by toByteArray: thirteen int fields at four bytes each give
     * 52. Adding, removing or widening a field means changing this value as well, or the writes
     * will run past or fall short of the buffer end.
     */
    public static final int RAW_SIZE = 52;

    private final int mMode;
    private final int mPeriod;
    private final int mPeriodSkew;
    private final int mEndsysSrc;
    private final int mPartSrc;
    private final int mEndsysDst;
    private final int mPartDst;
    private final int mSubvlId;
    private final int mUdpSrcPort;
    private final int mUdpDstPort;
    private final int mPortMode;
    private final int mDataSize;
    private final int mDepth;

    public PortCfg664(int mode, int period, int periodSkew, int endsysSrc,
                      int partSrc, int endsysDst, int partDst, int subvlId,
                      int udpSrcPort, int udpDstPort, int portMode,
                      int dataSize, int depth) {

        mMode = mode;
        mPeriod = period;
        mPeriodSkew = periodSkew;
        mEndsysSrc = endsysSrc;
        mPartSrc = partSrc;
        mEndsysDst = endsysDst;
        mPartDst = partDst;
        mSubvlId = subvlId;
        mUdpSrcPort = udpSrcPort;
        mUdpDstPort = udpDstPort;
        mPortMode = portMode;
        mDataSize = dataSize;
        mDepth = depth;
    }

    public int getMode() { return mMode; }
    public int getPeriod() { return mPeriod; }
    public int getPeriodSkew() { return mPeriodSkew; }
    public int getEndsysSrc() { return mEndsysSrc; }
    public int getPartSrc() { return mPartSrc; }
    public int getEndsysDst() { return mEndsysDst; }
    public int getPartDst() { return mPartDst; }
    public int getSubvlId() { return mSubvlId; }
    public int getUdpSrcPort() { return mUdpSrcPort; }
    public int getUdpDstPort() { return mUdpDstPort; }
    public int getPort_mode() { return mPortMode; }
    public int getDataSize() { return mDataSize; }
    public int getDepth() { return mDepth; }

    // Serializes all fields in declaration order, one int each.
    public byte[] toByteArray() {

        byte[] buf = new byte[RAW_SIZE];
        // Each ByteConverter.intToBytes call returns the offset just past what it wrote, and that
        // value feeds the next call. The order of the calls below is therefore the byte layout,
        // with mode at the start and depth at the end.
        int offset = 0;

        offset = ByteConverter.intToBytes(mMode, buf, offset);
        offset = ByteConverter.intToBytes(mPeriod, buf, offset);
        offset = ByteConverter.intToBytes(mPeriodSkew, buf, offset);
        offset = ByteConverter.intToBytes(mEndsysSrc, buf, offset);
        offset = ByteConverter.intToBytes(mPartSrc, buf, offset);
        offset = ByteConverter.intToBytes(mEndsysDst, buf, offset);
        offset = ByteConverter.intToBytes(mPartDst, buf, offset);
        offset = ByteConverter.intToBytes(mSubvlId, buf, offset);
        offset = ByteConverter.intToBytes(mUdpSrcPort, buf, offset);
        offset = ByteConverter.intToBytes(mUdpDstPort, buf, offset);
        offset = ByteConverter.intToBytes(mPortMode, buf, offset);
        offset = ByteConverter.intToBytes(mDataSize, buf, offset);
        // Nothing is written after depth, so the returned offset is dropped.
        ByteConverter.intToBytes(mDepth, buf, offset);

        return buf;
    }
}
