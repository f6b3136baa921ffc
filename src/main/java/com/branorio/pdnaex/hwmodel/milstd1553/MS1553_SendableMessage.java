package com.branorio.pdnaex.hwmodel.milstd1553;

import java.util.ArrayList;
import java.util.List;

/**
 * A command ready to send, with its bus, the delay before it and the data words the BC supplies.
 */
public class MS1553_SendableMessage
{
    private boolean mIsOnBusB;
    private int mDelay;
    private MS1553_BaseCommand mCommand;
    private short[] mDataWords;

    private String mSummaryStr;


    // Constructors

    public MS1553_SendableMessage(MS1553_BaseCommand cmd, short[] dataWords, boolean isOnBusB, int delay)
    {
        // Copy input params
        mCommand = cmd;
        mIsOnBusB = isOnBusB;
        mDelay = delay;

        // Check data words
        if (dataWords.length != mCommand.getBcDataWordCount())
            throw new IllegalArgumentException("Incorrect number of data words (" + dataWords.length + ") supplied for command " + cmd);

        // Copy data words array
        mDataWords = new short[dataWords.length];
        if (mDataWords.length != 0)
            System.arraycopy(dataWords, 0, mDataWords, 0, dataWords.length);
    }


    // Public methods


    public int getDelay()
    {
        return mDelay;
    }

    public boolean isOnBusB()
    {
        return mIsOnBusB;
    }

    public MS1553_BaseCommand getCommand()
    {
        return mCommand;
    }

    public short[] getDataWords()
    {
        // Return copy of data words array
        short[] dataWords = new short[mDataWords.length];
        if (mDataWords.length != 0)
            System.arraycopy(mDataWords, 0, dataWords, 0, mDataWords.length);

        return dataWords;
    }


    /**
     * For example, an RT-BC command with 4 words and delay 100 gives 132 + 100 = 232 µs.
     */
    public int getTotalTransmitTime()
    {
        // Get the transmit time of the command, and add the delay time for the total time
        return mCommand.getTotalTransmitTime() + mDelay;
    }

    public List<Integer> getRawTxFifoValues()
    {
        // Create output list
        List<Integer> txValues = new ArrayList<>();

        // Encode first value as delay time (delay is in microseconds, and the transmit rate is 1 MBPS)
        final int BUS_TYPE_TIMING = 0x20000000;
        // Only the low 29 bits of the delay are kept. For example, delay 100 encodes as
        // 0x20000064.
        int timing = BUS_TYPE_TIMING | (mDelay & 0x1FFFFFFF);
        txValues.add(timing);

        // Encode each command word
        final int BUS_TYPE_COMMAND = 0x40000000;
        final int COMMAND_BUS_A = 0x10000000;
        // Bus A sets bit 28 and bus B leaves it clear. For example, command bits 0x1C24 on bus A
        // encode as 0x50001C24.
        int busType = BUS_TYPE_COMMAND | (mIsOnBusB ? 0 : COMMAND_BUS_A);
        for (MS1553_CommandWord cmdWord : mCommand.getCommandWords())
            txValues.add(busType | (cmdWord.getCommandBits() & 0xFFFF));

        // Encode each data word
        for (short dataWord : mDataWords)
            txValues.add(dataWord & 0xFFFF);

        // Encode reply pause
        int replyPause = mCommand.getReplyTransmitTime();
        // A trailing timing entry holds the bus for the reply and is left out when it is zero.
        if (replyPause > 0)
            txValues.add(BUS_TYPE_TIMING | (replyPause & 0x1FFFFFFF));

        return txValues;
    }


    // Overridden methods


    @Override
    public String toString()
    {
        if (mSummaryStr == null)
        {
            StringBuilder sb = new StringBuilder();

            sb.append("BUS ");
            sb.append(mIsOnBusB ? "B" : "A");
            sb.append(" - ");
            sb.append(mCommand);
            sb.append(" (").append(mDelay).append(" \u03bCs)");

            mSummaryStr = sb.toString();
        }

        return mSummaryStr;
    }
}
