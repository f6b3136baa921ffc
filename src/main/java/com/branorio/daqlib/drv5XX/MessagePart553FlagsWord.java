package com.branorio.daqlib.drv5XX;

/**
 * FlagsWord class <P>This class defines the flags word of the message parts read back from the driver.
 * It stores the raw message data.
 */
public class MessagePart553FlagsWord {
    public MessagePart553FlagsWord(int word) {
        mWord = word;
    }

    public boolean hasDataOverrun() {
        return isBitSet(23);
    }

    public boolean hasParityError() {
        return isBitSet(22);
    }

    public boolean hasDataBitsRecvError() {
        return isBitSet(21);
    }

    public boolean hasSyncBitsRecvError() {
        return isBitSet(20);
    }

    public boolean hasZeroCrossingError() {
        return isBitSet(19);
    }

    public boolean hasSyncEdgeTimingError() {
        return isBitSet(18);
    }

    public boolean hasDataEdgeTimingError() {
        return isBitSet(17);
    }

    public boolean hasTimeout() {
        return isBitSet(16);
    }

    public boolean isBusB() {
        // Bus B is reported when bit 0 is clear, so a set bit 0 means the other bus.
        return (mWord & 0x00000001) == 0;
    }

    /**
     * @return two msb's of the timestamp. Call method getTimestamp in the
     * MessagePart553 class for the full
     * 32 bit value.
     */
    public long getTimestampMsb() {
        // The long cast comes before the shift, so flags 0x6 yields 0xC0000000 as a positive long,
        // ready to be ORed into the 32-bit timestamp.
        return ((long) (mWord & 0x00000006)) << 29;
    }

    private boolean isBitSet(int n) {
        return (mWord & (0x00000001 << n)) != 0;
    }

    private final int mWord;
}
