package com.branorio.pdnaex.hwmodel.milstd1553;

import com.branorio.util.ClassUtils;

/**
 * Stores the fields from a command word.
 */
public final class MS1553_CommandWord
{
    /*
     * 1553 command word fields:
     * bits 15-11 - RT value
     * bit  10    - T/R value
     * bits 9-5   - SA value
     * bits 4-0   - word count / mode code value
     */
    private final short mCommandBits;
    /**
     * Bits are held in a signed short, so any RT value of 16 or more makes mCommandBits negative.
     */
    private String mSummaryStr;

    /**
     * Constructor.
     *
     * @param mDestRt remote terminal value from 0 through 31; 31 if broadcast
     * command.
     * @param mDestSa subaddress value from 0 through 31
     * @param mTransmit true for a transmit command, false for a receive command
     * @param mWordCountModeCode word count / mode code value
     */
    public MS1553_CommandWord(int mDestRt, int mDestSa,
                              boolean mTransmit, int mWordCountModeCode)
    {
        mCommandBits = makeCommandBits(mDestRt, mDestSa,
                                       mTransmit, mWordCountModeCode);
    }

    /**
     * Constructor.
     *
     * @param commandBits the command bits
     * @throws IllegalArgumentException if commandBits is for a broadcast and
     * transmit command (both 'RT' and 'T/R' bits set)
     */
    public MS1553_CommandWord(short commandBits)
    {
        // Any bit pattern is accepted except broadcast combined with transmit. Subaddress and
        // count fields are taken as given.
        mCommandBits = commandBits;

        // The field must be assigned first, because both checks and toString() read mCommandBits.
        if (isBroadcastCommand() && isTransmit())
        {
            String errMsg = String.format("Invalid command word %04X (%s)",
                                          mCommandBits,
                                          toString());
            errMsg += "; a transmit command cannot be broadcast";
            throw new IllegalArgumentException(errMsg);
        }
    }

    public int getRemoteTerminal()
    {
        // high order five bits
        return (mCommandBits >> 11) & 31;
    }

    public int getSubaddress()
    {
        // bits 9-5
        return (mCommandBits >> 5) & 31;
    }

    public boolean isTransmit()
    {
        // 1024 is bit 10, the T/R bit; set means transmit.
        return ((mCommandBits & 1024) != 0);
    }

    public int getRawWordCountModeCodeValue()
    {
        return mCommandBits & 31;
    }

    public int getActualDataWordCount()
    {
        int rawValue = getRawWordCountModeCodeValue();

        if (isModeCodeCommand())
        {
            // mode code cmds carry either no data word or a single one
            return (rawValue < 16) ? 0 : 1;
        }

        // field value of '0' means 32 for normal RT transfer commands
        return (rawValue == 0) ? 32 : rawValue;
    }

    public int getModeCode()
    {
        // For a data transfer the low five bits are a word count, not a mode code, so reading them
        // as one is refused.
        if (!isModeCodeCommand())
        {
            String errMsg = String.format("Invalid operation on command word %04X (%s)",
                                          mCommandBits,
                                          toString());
            errMsg += "; can't get the Mode Code value of a non-Mode Code command word";
            throw new IllegalStateException(errMsg);
        }

        return getRawWordCountModeCodeValue();
    }

    public MS1553_RtSaPair getRtSa()
    {
        return MS1553_RtSaPair.valueOf(getRemoteTerminal(), getSubaddress());
    }

    public short getCommandBits()
    {
        return mCommandBits;
    }

    public boolean isBroadcastCommand()
    {
        // RT address 31 is the broadcast address.
        return (getRemoteTerminal() == 31);
    }

    public boolean isModeCodeCommand()
    {
        int subaddr = getSubaddress();
        // Subaddress 0 and 31 both mark a Mode Code command.
        return (subaddr == 0 || subaddr == 31);
    }

    /**
     * Make command word bits from the supplied values.
     *
     * @param mDestRt remote terminal value from 0 through 31; 31 if broadcast
     * command.
     * @param mDestSa subaddress value from 0 through 31
     * @param mTransmit true for a transmit command, false for a receive command
     * @param mWordCountModeCode word count / mode code value
     * @return the command bits assembled from the arguments
     * @throws IllegalArgumentException if the arguments are invalid
     */
    public static short makeCommandBits(int mDestRt,
                                        int mDestSa,
                                        boolean mTransmit,
                                        int mWordCountModeCode)
    {
        // validate param values
        ClassUtils.validateIntParam(mDestRt, 0, 31, "remoteTerminal", false);

        ClassUtils.validateIntParam(mDestSa, 0, 31, "subaddress", false);

        // remaining field value depends on whether
        // command is a data transfer, or a Mode Code command
        if (mDestSa == 0 || mDestSa == 31)
        {
            // Mode Code value is five bits
            ClassUtils.validateIntParam(mWordCountModeCode,
                                        0,
                                        31,
                                        "wordCountModeCode",
                                        false);
        }
        else
        {
            // field value of '0' means 32 for normal RT transfer commands
            ClassUtils.validateIntParam(mWordCountModeCode,
                                        0,
                                        32,
                                        "wordCountModeCode",
                                        false);
        }

        // Checked after the range checks, so mDestRt is already within 0-31 here.
        if (mDestRt == 31 && mTransmit)
        {
            throw new IllegalArgumentException("Transmit commands can't be broadcast");
        }

        // a 1553 data word count of 32 words is indicated
        // by a value of zero in the 5-bit field; convert
        // the value now
        if (mWordCountModeCode == 32)
        {
            // Only data transfers can reach this point, since Mode Code values were limited to
            // 0-31 above.
            mWordCountModeCode = 0;
        }

        // assemble the individual fields into cmd value
        int cmdBits = (mDestRt << 11) | (mDestSa << 5) | mWordCountModeCode;

        if (mTransmit)
        {
            cmdBits |= 1024;
        }

        // The cast keeps the low 16 bits, so RT values of 16 or more give a negative short.
        return (short) cmdBits;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof MS1553_CommandWord))
        {
            return false;
        }

        MS1553_CommandWord other = (MS1553_CommandWord) obj;

        return other.mCommandBits == this.mCommandBits;
    }

    @Override
    public int hashCode()
    {
        // Consistent with equals(), because both use only mCommandBits.
        return mCommandBits;
    }

    @Override
    public String toString()
    {
        if (this.mSummaryStr == null)
        {
            StringBuilder builder = new StringBuilder();

            builder.append(Integer.toString(getRemoteTerminal()));
            builder.append("-");

            builder.append(isTransmit() ? "T" : "R");
            builder.append("-");

            builder.append(Integer.toString(getSubaddress()));
            builder.append("-");

            // A Mode Code command shows its raw code. A data transfer shows its real count, so a
            // stored 0 appears as 32, for example "5-R-2-32".
            int wordCountModeCode = isModeCodeCommand() ? getRawWordCountModeCodeValue() : getActualDataWordCount();

            builder.append(Integer.toString(wordCountModeCode));

            this.mSummaryStr = builder.toString();
        }

        return this.mSummaryStr;
    }
}
