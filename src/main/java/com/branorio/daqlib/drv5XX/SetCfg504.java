/*
 * Holds twenty int settings for a 504, covering protocol, mode, physical layer, HDLC framing and
 * asynchronous serial options, and packs them into an 80-byte buffer. The fields are final and set
 * once in the constructor. toByteArray writes them as consecutive 4-byte words in declaration
 * order, and the getters return each one widened to long.
 */
package com.branorio.daqlib.drv5XX;

import com.branorio.util.ByteConverter;

/**
 * SetCfg504 <P> Configuration of a 504, serialized to its raw form by
 * toByteArray.
 */
public class SetCfg504 {

    /**
     * Twenty 4-byte fields give 20 * 4 = 80 bytes, so adding a field requires raising this size.
     */
    public static final int RAW_SIZE = 80;

    /**
     * Arguments are stored as given with no range checks, so any value, including a negative one,
     * reaches the serialized buffer unchanged.
     */
    public SetCfg504(
            int protocol,
            int modeFlags,
            int physical,
            int hdlcFlags,
            int hdlcEncod,
            int hdlcBaud,
            int hdlcClkSrc,
            int hdlcCrcMode,
            int hdlcFltMode,
            int hdlcFilter,
            int hdlcPreamble,
            int hdlcPrmblSz,
            int hdlcIdleCh,
            int asyncBaud,
            int asyncCharSz,
            int asyncStart,
            int asyncStop,
            int asyncParity,
            int asyncMsgLen,
            int asyncTout) {
        mProtocol = protocol;
        mModeFlags = modeFlags;
        mPhysical = physical;
        mHdlcFlags = hdlcFlags;

        mHdlcEncod = hdlcEncod;
        mHdlcBaud = hdlcBaud;
        mHdlcClkSrc = hdlcClkSrc;
        mHdlcCrcMode = hdlcCrcMode;

        mHdlcFltMode = hdlcFltMode;
        mHdlcFilter = hdlcFilter;
        mHdlcPreamble = hdlcPreamble;
        mHdlcPrmblSz = hdlcPrmblSz;

        mHdlcIdleCh = hdlcIdleCh;
        mAsyncBaud = asyncBaud;
        mAsyncCharSz = asyncCharSz;
        mAsyncStart = asyncStart;

        mAsyncStop = asyncStop;
        mAsyncParity = asyncParity;
        mAsyncMsgLen = asyncMsgLen;
        mAsyncTout = asyncTout;
    }

    /**
     * Allocates a fresh buffer on each call, so callers may modify the result without affecting
     * later calls.
     */
    public byte[] toByteArray() {
        byte[] buffer = new byte[SetCfg504.RAW_SIZE];
        int offset = 0;

        // Each call's returned offset becomes the next write position, so the layout is fixed
        // purely by the order of these lines: protocol at byte 0, mode flags at 4, physical at 8,
        // and so on up to the async timeout at 76. Reordering or removing a line shifts every
        // later field.
        offset = ByteConverter.intToBytes(mProtocol, buffer, offset);
        offset = ByteConverter.intToBytes(mModeFlags, buffer, offset);
        offset = ByteConverter.intToBytes(mPhysical, buffer, offset);
        offset = ByteConverter.intToBytes(mHdlcFlags, buffer, offset);
        offset = ByteConverter.intToBytes(mHdlcEncod, buffer, offset);
        offset = ByteConverter.intToBytes(mHdlcBaud, buffer, offset);
        offset = ByteConverter.intToBytes(mHdlcClkSrc, buffer, offset);
        offset = ByteConverter.intToBytes(mHdlcCrcMode, buffer, offset);
        offset = ByteConverter.intToBytes(mHdlcFltMode, buffer, offset);
        offset = ByteConverter.intToBytes(mHdlcFilter, buffer, offset);
        offset = ByteConverter.intToBytes(mHdlcPreamble, buffer, offset);
        offset = ByteConverter.intToBytes(mHdlcPrmblSz, buffer, offset);
        offset = ByteConverter.intToBytes(mHdlcIdleCh, buffer, offset);
        offset = ByteConverter.intToBytes(mAsyncBaud, buffer, offset);
        offset = ByteConverter.intToBytes(mAsyncCharSz, buffer, offset);
        offset = ByteConverter.intToBytes(mAsyncStart, buffer, offset);
        offset = ByteConverter.intToBytes(mAsyncStop, buffer, offset);
        offset = ByteConverter.intToBytes(mAsyncParity, buffer, offset);
        offset = ByteConverter.intToBytes(mAsyncMsgLen, buffer, offset);
        // The returned offset is not needed here because this is the last field.
        ByteConverter.intToBytes(mAsyncTout, buffer, offset);

        return buffer;
    }

    /**
     * Widening int to long sign-extends, so a field with bit 31 set, such as 0x80000000, comes
     * back as a negative long rather than 2147483648.
     */
    public long getProtocol() {
        return mProtocol;
    }

    public long getModeFlags() {
        return mModeFlags;
    }

    public long getPhysical() {
        return mPhysical;
    }

    public long getHdlcFlags() {
        return mHdlcFlags;
    }

    public long getHdlcEncod() {
        return mHdlcEncod;
    }

    public long getHdlcBaud() {
        return mHdlcBaud;
    }

    public long getHdlcClkSrc() {
        return mHdlcClkSrc;
    }

    public long getHdlcCrcMode() {
        return mHdlcCrcMode;
    }

    public long getHdlcFltMode() {
        return mHdlcFltMode;
    }

    public long getHdlcFilter() {
        return mHdlcFilter;
    }

    public long getHdlcPreamble() {
        return mHdlcPreamble;
    }

    public long getHdlcPrmblSz() {
        return mHdlcPrmblSz;
    }

    public long getHdlcIdleCh() {
        return mHdlcIdleCh;
    }

    public long getAsyncBaud() {
        return mAsyncBaud;
    }

    public long getAsyncCharSz() {
        return mAsyncCharSz;
    }

    public long getAsyncStart() {
        return mAsyncStart;
    }

    public long getAsyncStop() {
        return mAsyncStop;
    }

    public long getAsyncParity() {
        return mAsyncParity;
    }

    public long getAsyncMsgLen() {
        return mAsyncMsgLen;
    }

    public long getAsyncTout() {
        return mAsyncTout;
    }

    /**
     * Declaration order matches the write order in toByteArray, so keep the two aligned when
     * adding or changing fields.
     */
    private final int mProtocol;
    private final int mModeFlags;
    private final int mPhysical;
    private final int mHdlcFlags;
    private final int mHdlcEncod;
    private final int mHdlcBaud;
    private final int mHdlcClkSrc;
    private final int mHdlcCrcMode;
    private final int mHdlcFltMode;
    private final int mHdlcFilter;
    private final int mHdlcPreamble;
    private final int mHdlcPrmblSz;
    private final int mHdlcIdleCh;
    private final int mAsyncBaud;
    private final int mAsyncCharSz;
    private final int mAsyncStart;
    private final int mAsyncStop;
    private final int mAsyncParity;
    private final int mAsyncMsgLen;
    private final int mAsyncTout;
}
