/*
 * Builds one channel-list entry and packs it into a 6-byte message: a device byte, a subsystem
 * byte, then a 32-bit word combining flag bits, a 4-bit gain and an 8-bit channel. The static
 * helpers compose and split that same word, with flags in the high bits, gain in bits 8..11 and
 * the channel in the low byte.
 */
package com.branorio.daqlib;

import com.branorio.util.ByteConverter;

public class DqSetCl
{
    /**
     * Flag bits for the upper bytes of the entry word; they are ORed with gain and channel and
     * none of them touch the low byte.
     */
    public final static int LNCL_NEXT       = 0x80000000;

    public final static int LNCL_INOUT      = 0x40000000;
    public final static int LNCL_SS1        = 0x20000000;
    public final static int LNCL_SS0        = 0x10000000;
    public final static int LNCL_IRQ        = 0x08000000;
    public final static int LNCL_NOWAIT     = 0x04000000;
    public final static int LNCL_SKIP       = 0x02000000;
    public final static int LNCL_CLK        = 0x01000000;
    public final static int LNCL_CTR        = 0x00800000;
    public final static int LNCL_WRITE      = 0x00400000;
    public final static int LNCL_UPDALL     = 0x00200000;
    public final static int LNCL_TSRQ       = 0x00100000;
    public final static int LNCL_SLOW       = 0x00080000;
    public final static int LNCL_RSVD2      = 0x00040000;
    public final static int LNCL_RSVD1      = 0x00020000;
    public final static int LNCL_RSVD0      = 0x00010000;
    public final static int LNCL_DIFF       = 0x00008000;

    /**
     * These two values sit in the low byte, the channel field, rather than among the flag bits.
     */
    public final static int LNCL_TIMESTAMP  = 0xFF;
    public final static int LNCL_READSTATUS = 0xFE;


    /**
     * Example: LNCL_CHANGAIN(5, 2) gives 5 | 0x200 = 0x205, from which LNCL_GETGAIN returns 2 and
     * LNCL_GETCHAN returns 5.
     */
    public final static int LNCL_GAIN (int gain)            {return (gain & 0xf) << 8;}
    public final static int LNCL_CHANGAIN (int chan, int gain) {return chan | LNCL_GAIN(gain);}
    // Gain is held in bits 8..11
    public final static int LNCL_GETGAIN (int chan)          {return (chan & 0x0f00) >> 8;}
    // Channel is held in the low byte
    public final static int LNCL_GETCHAN (int chan)          {return chan & 0xff;}

    /**
     * Reads the LNCL_SS1 and LNCL_SS0 bits back as a number 0..3; EXTRACT_DIR reads bit 30,
     * LNCL_INOUT, the same way as 0 or 1.
     */
    public final static int EXTRACT_SS(int value)      {return ((value & 0x30000000) >> 28);}
    public final static int EXTRACT_DIR(int value)     {return ((value & 0x40000000) >> 30);}
    /**
     * Places ss above a one-bit direction, so ss 2 with direction 1 gives 5.
     */
    public final static int SS_DIR (int ss,int direction)   {return (ss << 1) | direction;}

    public DqSetCl (int device, int subsystem, int flags, int gain, int channel)
    {
        mDevice    = device  & 0xff;
        mSubsystem = subsystem & 0xff;
        // The low byte of flags is cleared so it cannot disturb the channel when the word is
        // assembled; gain keeps only four bits.
        mFlags     = flags & 0xffffff00;
        mGain      = gain & 0xf;
        mChannel   = channel & 0xff;
    }

    public int getDevice ()    { return mDevice; }
    public int getSubsystem () { return mSubsystem; }
    public int getFlags ()     { return mFlags; }
    public int getGain ()      { return mGain; }
    public int getChannel ()   { return mChannel; }

    public byte[] toByteArray (boolean memorySet)
    {
        byte[] data = new byte[6];

        data[0] = (byte)(mDevice & 255);
        data[1] = (byte)(mSubsystem & 255);
        // As in the other set messages, memorySet is marked by bit 7 of the device byte.
        if (memorySet)
        {
            data[0] |= 0x80;
        }

        // Example: flags LNCL_DIFF, gain 2 and channel 5 make 0x8000 | 0x200 | 5 = 0x8205.
        ByteConverter.intToBytes (mFlags | (mGain << 8) | mChannel, data, 2);

        return data;
    }

    private int mDevice;
    private int mSubsystem;
    private int mFlags;
    private int mGain;
    private int mChannel;
}
