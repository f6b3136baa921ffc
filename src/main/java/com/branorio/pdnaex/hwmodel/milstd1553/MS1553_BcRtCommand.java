package com.branorio.pdnaex.hwmodel.milstd1553;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Bus Controller -> Remote Terminal transfer. As the name implies, the data
 * words to transfer originate at the BC and are received by the RT identified
 * by the command word.
 */
public final class MS1553_BcRtCommand extends MS1553_BaseCommand
{
    private final MS1553_CommandWord mCommandWord;
    private final Collection<MS1553_RtSaPair> mDestRtSa;
    private String mSummaryStr;

    /**
     * Constructor
     *
     * @param mCommandWord command word for this command. It should be a valid
     * command word, not a Mode Code command, or a transmit command.
     * @throws IllegalArgumentException if the command word supplied is for a
     * Mode Code command, or is a transmit command (no BC_RT command word form
     * for these)
     */
    public MS1553_BcRtCommand(MS1553_CommandWord mCommandWord)
    {
        String errorMsg;

        // A BC-RT transfer needs a receive command to a data subaddress. SA 0 or 31 (Mode Code)
        // and a set T/R bit are both rejected.
        if (mCommandWord.isModeCodeCommand() || mCommandWord.isTransmit())
        {
            errorMsg = String.format("Invalid BC-RT command word %04X (%s)",
                                     mCommandWord.getCommandBits(),
                                     mCommandWord.toString());
            errorMsg += "; ";

            if (mCommandWord.isModeCodeCommand())
            {
                errorMsg = errorMsg
                        + "SA value of "
                        + mCommandWord.getSubaddress()
                        + " indicates Mode Code command";
            }
            else
            {
                // must be transmit command word
                errorMsg += "transmit/receive bit is set to 1 (transmit)";
            }

            throw new IllegalArgumentException(errorMsg);
        }

        this.mCommandWord = mCommandWord;

        ArrayList<MS1553_RtSaPair> tempRtSa = new ArrayList<>();

        // A BC-RT command always has exactly one destination. The list is trimmed and wrapped
        // read-only so getDestSourceRtSas() can return it directly.
        tempRtSa.add(mCommandWord.getRtSa());
        tempRtSa.trimToSize();

        mDestRtSa = Collections.unmodifiableCollection(tempRtSa);
    }

    /**
     * Constructor.
     *
     * @param mDestRt the RT terminal (0-30), or 31 for broadcast
     * @param destSubaddr destination subaddress value (1-30)
     * @param mDataWordCount data word count (1-32)
     */
    public MS1553_BcRtCommand(int mDestRt, int destSubaddr, int mDataWordCount)
    {
        // A word count of 32 is stored as 0 in the command word, and getDataWordCount() turns it
        // back into 32.
        this(new MS1553_CommandWord(mDestRt, destSubaddr, false, mDataWordCount));
    }

    @Override
    public MS1553_MessageType getMessageType()
    {
        return MS1553_MessageType.BC_RT;
    }

    public int getRemoteTerminal()
    {
        return mCommandWord.getRemoteTerminal();
    }

    public int getSubaddress()
    {
        return mCommandWord.getSubaddress();
    }

    public int getDataWordCount()
    {
        return mCommandWord.getActualDataWordCount();
    }

    @Override
    public int getBcDataWordCount()
    {
        return mCommandWord.getActualDataWordCount();
    }

    @Override
    public int getRtDataWordCount()
    {
        // In a BC-RT transfer the RT sends no data words, only its status reply.
        return 0;
    }

    @Override
    public boolean isBroadcastCommand()
    {
        return mCommandWord.isBroadcastCommand();
    }

    @Override
    public Collection<MS1553_CommandWord> getCommandWords()
    {
        // A new list is built on each call, so callers can change it without affecting this
        // command.
        Collection<MS1553_CommandWord> result = new ArrayList<>();
        result.add(mCommandWord);
        return result;
    }

    @Override
    public Collection<MS1553_RtSaPair> getDestSourceRtSas()
    {
        return mDestRtSa;
    }

    @Override
    public int getTotalTransmitTime()
    {
        // Example with a non-broadcast command and 4 data words: 20 * (1 + 4) + 12 + 20 = 132.
        // Broadcast gives 100.
        return WORD_SEND_TIME * (1 /* command */ + getDataWordCount())
               + getReplyTransmitTime();
    }

    @Override
    public int getReplyTransmitTime()
    {
        if (!isBroadcastCommand())
        {
            // This is the gap before the RT replies plus the status word itself.
            return STATUS_REPLY_TIME + WORD_SEND_TIME;
        }

        // for broadcast, the RT sends no reply at all
        return 0;
    }

    @Override
    public boolean hasSendStatus()
    {
        return false;
    }

    @Override
    public boolean hasRecvStatus()
    {
        // Only an addressed RT answers with a status word; broadcast gets no reply.
        return !isBroadcastCommand();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof MS1553_BcRtCommand))
        {
            return false;
        }

        MS1553_BcRtCommand other = (MS1553_BcRtCommand) obj;

        // Equality depends only on the command word, because every other field is derived from it
        // or is a cached string.
        return other.mCommandWord.equals(mCommandWord);
    }

    @Override
    public int hashCode()
    {
        int hash = 17;

        hash = 31 * hash + mCommandWord.hashCode();

        return hash;
    }

    @Override
    public String toString()
    {
        // The cached summary cannot go stale, because mCommandWord is final and its bits never
        // change.
        if (mSummaryStr == null)
        {
            StringBuilder infoBuilder = new StringBuilder();

            infoBuilder.append("CMD:");
            infoBuilder.append(String.format("%04X",
                                             mCommandWord.getCommandBits()));

            infoBuilder.append(" (");
            infoBuilder.append(mCommandWord);
            infoBuilder.append(")");

            if (isBroadcastCommand())
            {
                infoBuilder.append(" BRDCST");
            }

            infoBuilder.append(" BCRT");

            mSummaryStr = infoBuilder.toString();
        }

        return mSummaryStr;
    }
}
