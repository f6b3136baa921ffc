package com.branorio.daqlib.drv5XX;

/**
 * CmdStatusWord class <P>This class defines a command/status word of the message parts read back from
 * the driver. It stores the raw message data. Most of the fields are parsed as necessary.
 */
public class MessagePart553CmdStatusWord {
    public MessagePart553CmdStatusWord(int word) {
        // Bit 30 marks a command/status word, and any word without it is refused.
        if ((word & 0x40000000) == 0) throw new IllegalArgumentException("This is a data word!");

        mWord = word;
    }

    public boolean hasParityError() {
        return (mWord & 0x80000000) != 0;
    }

    public double getGapInterval() {
        // The gap is bits 16-28 in 66 MHz ticks. A field of 132 gives 2.0 us, and all ones
        // (0x1FFF) gives -1.
        int usec = (mWord >> 16) & 0x1FFF;
        if (usec == 0x1FFF) usec = -1;
        return usec != -1 ? usec / 66.0 : -1;
    }

    //
    //  For debugging...
    //
    public short getRawWordBits() {
        return (short) (mWord & 0x0000FFFF);
    }

    private final int mWord;
}
