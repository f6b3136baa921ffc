/*
 * Declares what every 1553 message must report, plus shared timing constants. For example, a
 * non-broadcast BC-RT command with 2 data words totals 20*(1+2) + 12 + 20 = 92.
 */
package com.branorio.pdnaex.hwmodel.milstd1553;

import java.util.Collection;

/**
 * Abstract base class that defines the common interface for command objects.
 */
public abstract class MS1553_BaseCommand
{
    public static final int WORD_SEND_TIME = 20;
    public static final int STATUS_REPLY_TIME = 12;
    public static final int INTERMESSAGE_GAP = 20;

    public abstract MS1553_MessageType getMessageType();

    public abstract boolean isBroadcastCommand();

    public abstract int getTotalTransmitTime();

    /**
     * A broadcast BC-RT command returns 0 here, since no RT replies.
     */
    public abstract int getReplyTransmitTime();

    public abstract int getBcDataWordCount();

    public abstract int getRtDataWordCount();

    public abstract Collection<MS1553_CommandWord> getCommandWords();

    public abstract Collection<MS1553_RtSaPair> getDestSourceRtSas();

    public abstract boolean hasSendStatus();

    public abstract boolean hasRecvStatus();
}
