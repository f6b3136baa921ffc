package com.branorio.pdnaex.hwmodel;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

/**
 * A simple, thread-safe queue-like class.
 */
public class MessageStore<E> {

    /**
     * Creates a message store with the maximum capacity of {@code limit}.
     */
    public MessageStore(int limit) {

        // At least one slot is required, because add evicts only when the size reaches the limit
        // exactly.
        if (limit < 1)
            throw new IllegalArgumentException("Invalid limit");

        mLimit = limit;
        mMessages = new LinkedList<E>();
    }

    /**
     * Removes all elements from a message store.
     */
    public synchronized void clear() {
        mMessages.clear();
    }

    /**
     * Adds a message to a message store.
     *
     * @return Element that has to be removed due to size limit constraint. {@code null} if
     * there is no such element.
     */
    public synchronized E add(E newMessage) {

        E removedMessage = null;

        // When full, the oldest message is evicted first, so the size never exceeds the limit.
        if (mMessages.size() == mLimit) {
            removedMessage = mMessages.remove();
        }

        mMessages.add(newMessage);

        return removedMessage;
    }

    /**
     * Adds multiple messages to a message store.
     *
     * @return Messages that overflow the limit  (either already present from buffer or newly added).
     * Never {@code null}.
     */
    public synchronized Collection<E> addAll(Collection<? extends E> messages) {

        Collection<E> removedMessages = new LinkedList<E>();

        // All messages are appended before trimming, so if the batch alone exceeds the limit its
        // earliest entries are returned too. Example: with limit 3 holding a, b, adding c, d, e
        // returns a, b.
        mMessages.addAll(messages);

        while (mMessages.size() > mLimit) {
            removedMessages.add(mMessages.remove());
        }

        return removedMessages;
    }

    /**
     * Returns copy of all messages contained in a message store.
     *
     * @return Messages contained in the store. Never {@code null}.
     */
    public synchronized Collection<E> getAll() {

        // The empty case returns an immutable list; otherwise the caller gets a new list it may
        // modify.
        if (mMessages.size() == 0)
            return Collections.emptyList();
        else
            return new LinkedList<E>(mMessages);
    }

    /**
     * Returns all messages contained in a message store and removes them from the store.
     *
     * @return Messages contained in the store. Never {@code null}.
     */
    public synchronized Collection<E> removeAll() {

        // Runs under the same monitor as getAll and clear, so no message can be added between the
        // copy and the clear.
        Collection<E> msgs = getAll();
        clear();
        return msgs;
    }

    private int mLimit;
    private Queue<E> mMessages;
}
