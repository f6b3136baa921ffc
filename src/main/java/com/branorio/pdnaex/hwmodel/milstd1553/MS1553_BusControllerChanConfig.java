package com.branorio.pdnaex.hwmodel.milstd1553;

/**
 * Represents the configuration for a channel acting as bus controller.
 */
public class MS1553_BusControllerChanConfig
{
    private boolean mPeriodic;
    private int mFrameRate;
    private MS1553_SendableMessage[] mMessages;
    private String mSummaryStr;

    /**
     * Constructor. Initialize a non-periodic configuration with no messages.
     */
    public MS1553_BusControllerChanConfig()
    {
        // Empty array rather than null, so getMessages() and toString() need no null checks.
        mPeriodic = false;
        mFrameRate = 0;
        mMessages = new MS1553_SendableMessage[0];
    }

    /**
     * Constructor.
     *
     * @param messages the messages that make up the bus controller channel
     * mode
     * @param mPeriodic whether or not the commands in the mode are sent
     * periodically
     * @param mFrameRate if periodic is true, the number of milliseconds between
     * each command frame
     * @throws IllegalArgumentException if frameRate is negative
     */
    public MS1553_BusControllerChanConfig(MS1553_SendableMessage[] messages,
                                          boolean mPeriodic,
                                          int mFrameRate)
    {
        // Only negative values are rejected. Zero is accepted even when periodic is true.
        if (mFrameRate < 0)
        {
            throw new IllegalArgumentException(String.format("Invalid frame rate value (%d); "
                    + "frame rate cannot be negative",
                                                             mFrameRate));
        }

        this.mPeriodic = mPeriodic;
        this.mFrameRate = mFrameRate;

        // Array copy, so later changes to the caller's array do not alter this configuration. A
        // null array throws NullPointerException here.
        this.mMessages = new MS1553_SendableMessage[messages.length];
        System.arraycopy(messages, 0, this.mMessages, 0, messages.length);
    }

    public int getFrameRate()
    {
        return this.mFrameRate;
    }

    public MS1553_SendableMessage[] getMessages()
    {
        // Returns a copy, so callers cannot replace or reorder the stored messages.
        MS1553_SendableMessage[] commandsToSend =
                new MS1553_SendableMessage[mMessages.length];

        System.arraycopy(this.mMessages,
                         0,
                         commandsToSend,
                         0,
                         this.mMessages.length);

        return commandsToSend;
    }

    public boolean isPeriodic()
    {
        return this.mPeriodic;
    }

    @Override
    public String toString()
    {
        // This class has no setters, so the summary built once stays valid.
        if (this.mSummaryStr == null)
        {
            if (this.mMessages.length == 0)
            {
                mSummaryStr = "No commands";
            }
            else
            {
                StringBuilder builder = new StringBuilder();

                builder.append(Integer.toString(this.mMessages.length));
                // Example summaries: "1 command - non-periodic" or "3 commands - periodic (10
                // msec. frame rate)".
                builder.append(" command" + ((this.mMessages.length == 1) ? ""
                        : "s")
                               + " - ");

                if (this.mPeriodic)
                {
                    builder.append("periodic (" + mFrameRate
                            + " msec. frame rate)");
                }
                else
                {
                    builder.append("non-periodic");
                }

                this.mSummaryStr = builder.toString();
            }
        }

        return this.mSummaryStr;
    }
}
