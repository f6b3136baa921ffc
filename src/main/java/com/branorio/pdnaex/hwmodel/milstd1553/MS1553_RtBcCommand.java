package com.branorio.pdnaex.hwmodel.milstd1553;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * RT-to-BC transfer: a single transmit command word to one RT, which replies with its status word
 * and data words. The BC supplies no data.
 */
public final class MS1553_RtBcCommand extends MS1553_BaseCommand
{
    private final MS1553_CommandWord mCommandWord;
    private final Collection<MS1553_RtSaPair> mSourceRtSa;

    private String mSummaryStr;


    // Constructors


    public MS1553_RtBcCommand(MS1553_CommandWord cmdWord)
    {
        // Check if command word is a valid RT-BC command
        if (cmdWord.isBroadcastCommand() || cmdWord.isModeCodeCommand() || cmdWord.isTransmit() == false)
        {
            // Build error message
            String errMsg = String.format("Invalid RT-BC command word %04X (%s); ", cmdWord.getCommandBits(), cmdWord.toString());
            // These tests follow the same order as the condition above, so the message names the
            // first rule broken.
            if (cmdWord.isBroadcastCommand())
                errMsg += "an RT-BC command cannot be broadcast";
            else if (cmdWord.isModeCodeCommand())
                errMsg += "SA value of " + cmdWord.getSubaddress() + " indicates Mode Code command";
            else // (cmdWord.isTransmit() == false)
                errMsg += "transmit/receive bit is set to 0 (receive)";

            // Throw exception
            throw new IllegalArgumentException(errMsg);
        }

        // Assign command object
        mCommandWord = cmdWord;

        // Build source/destination list
        ArrayList<MS1553_RtSaPair> sourceList = new ArrayList<>();
        // The single RT/SA is the data source. The list is fixed here and handed out only as a
        // read-only view.
        sourceList.add(mCommandWord.getRtSa());
        sourceList.trimToSize();
        mSourceRtSa = Collections.unmodifiableCollection(sourceList);
    }

    public MS1553_RtBcCommand(int rt, int sa, int wordCount)
    {
        // true sets the transmit bit, which the constructor requires.
        this(new MS1553_CommandWord(rt, sa, true, wordCount));
    }


    // Overridden methods


    @Override
    public MS1553_MessageType getMessageType()
    {
        return MS1553_MessageType.RT_BC;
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
    public boolean isBroadcastCommand()
    {
        // Always false for an instance, because the constructor rejects broadcast command words.
        return mCommandWord.isBroadcastCommand();
    }

    @Override
    public int getBcDataWordCount()
    {
        // The BC sends no data words, so a MS1553_SendableMessage for this command must carry an
        // empty array.
        return 0;
    }

    @Override
    public int getRtDataWordCount()
    {
        return mCommandWord.getActualDataWordCount();
    }

    @Override
    public Collection<MS1553_CommandWord> getCommandWords()
    {
        // Return a collection that contains only the command word
        Collection<MS1553_CommandWord> cmdWords = new ArrayList<>();
        // A new list on each call, so changes by the caller do not reach this command.
        cmdWords.add(mCommandWord);
        return cmdWords;
    }

    @Override
    public Collection<MS1553_RtSaPair> getDestSourceRtSas()
    {
        return mSourceRtSa;
    }

    @Override
    public int getTotalTransmitTime()
    {
        // The command word accounts for 20 bits (20 uSec @ 1 Mbps), added to the reply transmit time
        return 20 + getReplyTransmitTime();
    }

    @Override
    public int getReplyTransmitTime()
    {
        // The message status and response time add 12 bits total (12 uSec @ 1 Mbps)
        // The status word and each data word accounts for 20 uSec @ 1 Mbps

        return 12 + 20 * (1 + getDataWordCount());
    }

    @Override
    public boolean hasSendStatus()
    {
        return true;
    }

    @Override
    public boolean hasRecvStatus()
    {
        return false;
    }


    // Object overrides


    @Override
    public boolean equals(Object obj)
    {
        // Make sure object is of correct type
        if (obj instanceof MS1553_RtBcCommand == false)
            return false;

        // Determine equality
        return ((MS1553_RtBcCommand) obj).mCommandWord.equals(mCommandWord);
    }

    @Override
    public int hashCode()
    {
        int hash = 17;
        // The hash depends only on the command word, which matches equals.
        hash = 31 * hash + mCommandWord.hashCode();
        return hash;
    }

    @Override
    public String toString()
    {
        // Cached on first call; every field it reads is final.
        if (mSummaryStr == null)
        {
            StringBuilder sb = new StringBuilder();

            sb.append("CMD:");
            sb.append(String.format("%04X", mCommandWord.getCommandBits()));

            sb.append(" (");
            sb.append(mCommandWord);
            sb.append(")");

            sb.append(" RTBC");

            mSummaryStr = sb.toString();
        }

        return mSummaryStr;
    }
}
