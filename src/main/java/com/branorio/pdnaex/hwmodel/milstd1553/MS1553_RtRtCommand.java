/*
 * Models an RT-to-RT transfer as a receive command word paired with a transmit command word. The
 * constructor rejects any pair that breaks the RT-RT rules and then fixes the receiving and
 * transmitting RT,SA pairs in an unmodifiable collection, which the received message store uses to
 * index each message under both addresses. The bus timing getters derive their values from the
 * data word count and from whether the receive word is broadcast. Both words together drive
 * equality and hashing, and the summary string is built once and cached, which is sound because
 * every field it reads is final.
 */
package com.branorio.pdnaex.hwmodel.milstd1553;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public final class MS1553_RtRtCommand extends MS1553_BaseCommand
{
    private final MS1553_CommandWord mRecvCommandWord;
    private final MS1553_CommandWord mSendCommandWord;
    private final Collection<MS1553_RtSaPair> mSourceDestRtSas;

    private String mSummaryStr;


    // Constructors


    public MS1553_RtRtCommand(MS1553_CommandWord recvCmdWord, MS1553_CommandWord sendCmdWord)
    {
        // Check if command words are valid RT-RT command pair
        if (recvCmdWord.isModeCodeCommand() || recvCmdWord.isTransmit() == true ||
            sendCmdWord.isBroadcastCommand() || sendCmdWord.isModeCodeCommand() ||
            sendCmdWord.isTransmit() == false ||
            recvCmdWord.getRawWordCountModeCodeValue() != sendCmdWord.getRawWordCountModeCodeValue())
        {
            // Build error message
            String errMsg = String.format("Invalid RT-RT command word pair %04X:%04X (%s,%s); ",
                recvCmdWord.getCommandBits(), sendCmdWord.getCommandBits(),
                recvCmdWord.toString(), sendCmdWord.toString());
            // The reasons are tested in the same order as the combined condition, so the first
            // rule that fails is the one reported; the last branch is reached only when every
            // other rule holds and the raw word count fields differ.
            if (recvCmdWord.isModeCodeCommand())
                errMsg += "SA value of " + recvCmdWord.getSubaddress() + " indicates Mode Code command";
            else if (recvCmdWord.isTransmit())
                errMsg += "transmit/receive bit of receive command word is set to 1 (transmit)";
            else if (sendCmdWord.isBroadcastCommand())
                errMsg += "transmit command word cannot be broadcast";
            else if (sendCmdWord.isModeCodeCommand())
                errMsg += "SA value of " + sendCmdWord.getSubaddress() + " indicates Mode Code command";
            else if (sendCmdWord.isTransmit() == false)
                errMsg += "transmit/receive bit of transmit command word is set to 0 (receive)";
            else // (recvCmdWord.getRawWordCountModeCodeValue() != sendCmdWord.getRawWordCountModeCodeValue())
                errMsg += "the data word counts do not match";

            // Throw exception
            throw new IllegalArgumentException(errMsg);
        }

        // Assign command objects
        mRecvCommandWord = recvCmdWord;
        mSendCommandWord = sendCmdWord;

        // Build source/destination list
        ArrayList<MS1553_RtSaPair> destList = new ArrayList<>();
        // The receiving pair always comes first and the transmitting pair second; if both words
        // name the same RT,SA, that pair appears twice.
        destList.add(recvCmdWord.getRtSa());
        destList.add(sendCmdWord.getRtSa());
        destList.trimToSize();
        mSourceDestRtSas = Collections.unmodifiableCollection(destList);
    }

    /**
     * The same wordCount goes into both words, so the matching-count rule in the main constructor
     * holds by construction.
     */
    public MS1553_RtRtCommand(int recvRT, int recvSA, int sendRT, int sendSA, int wordCount)
    {
        this(new MS1553_CommandWord(recvRT, recvSA, false, wordCount),
             new MS1553_CommandWord(sendRT, sendSA, true, wordCount));
    }


    // Overridden methods


    @Override
    public MS1553_MessageType getMessageType()
    {
        return MS1553_MessageType.RT_RT;
    }

    public int getReceivingRT()
    {
        return mRecvCommandWord.getRemoteTerminal();
    }

    public int getReceivingSA()
    {
        return mRecvCommandWord.getSubaddress();
    }

    public int getTransmittingRT()
    {
        return mSendCommandWord.getRemoteTerminal();
    }

    public int getTransmittingSA()
    {
        return mSendCommandWord.getSubaddress();
    }

    /**
     * The count is read from the receive word, and the constructor requires both words to carry
     * the same raw count field.
     */
    public int getDataWordCount()
    {
        return mRecvCommandWord.getActualDataWordCount();
    }

    @Override
    public boolean isBroadcastCommand()
    {
        // Broadcast is judged by the receive word only, because a broadcast transmit word is
        // rejected in the constructor.
        return mRecvCommandWord.isBroadcastCommand();
    }

    @Override
    public int getBcDataWordCount()
    {
        // The bus controller supplies no data words here, so a sendable message built from this
        // command must be given an empty data array.
        return 0;
    }

    @Override
    public int getRtDataWordCount()
    {
        return mSendCommandWord.getActualDataWordCount();
    }

    @Override
    public Collection<MS1553_CommandWord> getCommandWords()
    {
        // Return a collection that contains the command words
        Collection<MS1553_CommandWord> cmdWords = new ArrayList<>();
        cmdWords.add(mRecvCommandWord);
        cmdWords.add(mSendCommandWord);
        return cmdWords;
    }

    @Override
    public Collection<MS1553_RtSaPair> getDestSourceRtSas()
    {
        return mSourceDestRtSas;
    }

    /**
     * Worked example: with 3 data words and no broadcast, the reply time is 12 + 20 * 4 + 32 =
     * 124, and the total is 40 + 124 = 164.
     */
    @Override
    public int getTotalTransmitTime()
    {
        // Each of the two command words accounts for 20 bits (20 uSec @ 1 Mbps), added to the reply transmit time
        return 40 + getReplyTransmitTime();
    }

    @Override
    public int getReplyTransmitTime()
    {
        // The message status and response time add 12 bits total (12 uSec @ 1 Mbps)
        // The status word and each data word accounts for 20 uSec @ 1 Mbps

        int replyTransmitTime = 12 + 20 * (1 + getDataWordCount());

        // If this is not a broadcast command, then add the status word to the reply transmit time; if it is a broadcast
        // command, then there is no status word reply to worry about
        if (!isBroadcastCommand())
            replyTransmitTime += 32;

        // For example, a broadcast with 2 data words gives 12 + 20 * 3 = 72; the same transfer
        // without broadcast gives 104.
        return replyTransmitTime;
    }

    @Override
    public boolean hasSendStatus()
    {
        return true;
    }

    @Override
    public boolean hasRecvStatus()
    {
        // A broadcast receive command gets no status reply from the receiving terminal, so its
        // receive status is absent.
        return !isBroadcastCommand();
    }


    // Object overrides


    @Override
    public boolean equals(Object obj)
    {
        // Make sure object is of correct type
        if (obj instanceof MS1553_RtRtCommand == false)
            return false;

        // Determine equality
        MS1553_RtRtCommand other = (MS1553_RtRtCommand) obj;
        // Roles matter: two commands whose words are swapped between receive and transmit are not
        // equal.
        return other.mRecvCommandWord.equals(mRecvCommandWord) && other.mSendCommandWord.equals(mSendCommandWord);
    }

    @Override
    public int hashCode()
    {
        int hash = 17;
        // Both words are mixed in a fixed order, which matches equals, so equal commands always
        // produce equal hashes.
        hash = 31 * hash + mRecvCommandWord.hashCode();
        hash = 31 * hash + mSendCommandWord.hashCode();
        return hash;
    }

    @Override
    public String toString()
    {
        if (mSummaryStr == null)
        {
            StringBuilder sb = new StringBuilder();

            sb.append("CMD:");
            sb.append(String.format("%04X", mRecvCommandWord.getCommandBits()));
            sb.append(":");
            sb.append(String.format("%04X", mSendCommandWord.getCommandBits()));

            sb.append(" (");
            sb.append(mRecvCommandWord);
            sb.append(",");
            sb.append(mSendCommandWord);
            sb.append(")");

            // The broadcast tag, like the broadcast flag, comes from the receive word.
            if (isBroadcastCommand())
            {
                sb.append(" BRDCST");
            }

            sb.append(" RTRT");

            mSummaryStr = sb.toString();
        }

        return mSummaryStr;
    }
}
