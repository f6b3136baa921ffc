package com.branorio.pdnaex.hwmodel.milstd1553;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Bounded store of received messages, indexed three ways: arrival order, by RT/SA pair and by RT
 * alone. A message goes into each index once for every RT/SA pair its command names.
 */
public class MS1553_ReceivedMessageStore
{
    /**
     * Maximum number of messages kept; the constructor guarantees it is at least 1.
     */
    private int mMessageLimit;
    private Map<MS1553_RtSaPair, List<MS1553_ReceivedMessage>> mRtSaMessageMap;
    private Map<Integer, List<MS1553_ReceivedMessage>> mRtMessageMap;
    private Queue<MS1553_ReceivedMessage> mAllMessages;


    // Constructors


    public MS1553_ReceivedMessageStore(int numMsgLimit)
    {
        if (numMsgLimit < 1)
            throw new IllegalArgumentException(String.format("Limit value (%d) is too small; it must be at least 1", numMsgLimit));

        mMessageLimit = numMsgLimit;

        mRtSaMessageMap = new HashMap<>();
        mRtMessageMap = new HashMap<>();

        // The head of this queue is the oldest message, and it is the one evicted when the limit
        // is exceeded.
        mAllMessages = new LinkedList<>();
    }


    // Private methods


    private void addMessageToMaps(MS1553_RtSaPair rtSa, MS1553_ReceivedMessage rcvdMsg)
    {
        // Add message to RT,SA map
        List<MS1553_ReceivedMessage> list;
        // Lists are created on first use and never removed, so a key whose messages were all
        // evicted still has an empty list.
        if ((list = mRtSaMessageMap.get(rtSa)) == null)
            mRtSaMessageMap.put(rtSa, (list = new LinkedList<>()));
        list.add(rcvdMsg);

        // Add message to RT map
        int rt = rtSa.getRT();
        if ((list = mRtMessageMap.get(rt)) == null)
            mRtMessageMap.put(rt, (list = new LinkedList<>()));
        list.add(rcvdMsg);
    }

    /**
     * Removes the first equal entry from each list; a missing list or message is ignored.
     */
    private void removeMessageFromMaps(MS1553_RtSaPair rtSa, MS1553_ReceivedMessage rcvdMsg)
    {
        // Remove message from RT,SA map
        List<MS1553_ReceivedMessage> list;
        if ((list = mRtSaMessageMap.get(rtSa)) != null)
            list.remove(rcvdMsg);

        // Remove message from RT map
        if ((list = mRtMessageMap.get(rtSa.getRT())) != null)
            list.remove(rcvdMsg);
    }


    // Public methods


    public synchronized MS1553_ReceivedMessage addMessage(MS1553_ReceivedMessage rcvdMsg)
    {
        // Add message to collection of all messages
        mAllMessages.add(rcvdMsg);

        // Add message to appropriate maps
        for (MS1553_RtSaPair rtSa : rcvdMsg.getCommand().getDestSourceRtSas())
            addMessageToMaps(rtSa, rcvdMsg);

        // Check for message limit exceed
        MS1553_ReceivedMessage staleMsg = null;
        // Each call adds one message, so at most one eviction restores the limit. For example,
        // with limit 3 the fourth add drops the first message.
        if (mAllMessages.size() > mMessageLimit)
        {
            // Remove stale message
            staleMsg = mAllMessages.remove();

            // Remove message from maps
            for (MS1553_RtSaPair rtSa : staleMsg.getCommand().getDestSourceRtSas())
                removeMessageFromMaps(rtSa, staleMsg);
        }

        // Returns the evicted message, or null when nothing was dropped.
        return staleMsg;
    }

    /**
     * Returns copies so callers can iterate while other threads keep adding under the lock.
     */
    public synchronized Collection<MS1553_ReceivedMessage> getRtSaMessages(MS1553_RtSaPair rtSa)
    {
        // Return a copy of the message list (or empty list if not found)
        if (mRtSaMessageMap.containsKey(rtSa))
            return new LinkedList<>(mRtSaMessageMap.get(rtSa));
        else
            return Collections.emptyList();
    }

    public synchronized Collection<MS1553_ReceivedMessage> getRtMessages(int rt)
    {
        // Return a copy of the message list (or empty list if not found)
        if (mRtMessageMap.containsKey(rt))
            return new LinkedList<>(mRtMessageMap.get(rt));
        else
            return Collections.emptyList();
    }

    public synchronized Collection<MS1553_ReceivedMessage> getAllMessages()
    {
        // Return a copy of the message list (or empty list if there are no messages)
        if (mAllMessages.size() != 0)
            return new LinkedList<>(mAllMessages);
        else
            return Collections.emptyList();
    }

    public synchronized void clear()
    {
        mRtSaMessageMap.clear();
        mRtMessageMap.clear();
        mAllMessages.clear();
    }
}
