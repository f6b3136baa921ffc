package com.branorio.daqlib.drv5XX;

import java.util.ArrayList;
import java.util.List;

/**
 * MessagePart553 <P>This class defines the message parts read back from the
 * driver. MessagePart553's store the raw message data. Most of
 * the fields are parsed as necessary.
 */
public class MessagePart553 {
    /**
     * Constructor
     *
     * @param channel           channel number
     * @param fifoStatus        status of the FIFO the part was read from
     * @param words             raw message words
     * @param includesTimestamp words include a time stamp
     * @param includesFlags     words include a flags word
     */
    public MessagePart553(int channel, int fifoStatus, int[] words, boolean includesTimestamp, boolean includesFlags) {
        // The words array is only read. Everything kept from it goes into new objects and a new
        // array, so the caller may reuse it afterwards.
        mChannel = channel;
        mFifoStatus = fifoStatus;

        /**
         * @param words array must have enough elements to
         *              hold all expected content
         */
        if (words.length < 1 + ((includesTimestamp == true) ? 1 : 0) + ((includesFlags == true) ? 1 : 0))
            throw new IllegalArgumentException("Not enough message words");

        /**
         * command/status words always come first - also get the index of the first data word
         */
        int index = 0;
        // Leading words with bit 30 set are command/status words. The scan stops at the first word
        // with bit 30 clear, and index is left pointing at it.
        for (; index < words.length; ++index) {
            if ((words[index] & 0x40000000) == 0)
                // this is a data word - done with the command/status words
                break;
            else
                mCommandStatusWords.add(new MessagePart553CmdStatusWord(words[index]));
        }

        // A part must start with at least one command/status word, because getGapInterval reads
        // element 0.
        if (mCommandStatusWords.size() == 0)
            throw new IllegalArgumentException("No command or status words found");

        // extract the extra details first (found at the end of the words array)
        int lastDataIndex = words.length - 1;
        // a final 32-bit word of exactly 0xC0000000 is dropped
        if (words[lastDataIndex] == 0xC0000000) {
            lastDataIndex--;
        }
        // The trailing extras are taken from the end, flags last. With both present the layout is
        // command/status words, data words, timestamp, flags.
        if (includesFlags == true) {
            mFlagsWord = new MessagePart553FlagsWord(words[lastDataIndex]);
            // Bits 1-2 of the flags word become timestamp bits 30-31. OR-ing works because
            // mTimestamp starts at 0.
            mTimestamp |= mFlagsWord.getTimestampMsb();
            lastDataIndex--;
        }
        if (includesTimestamp == true) {
            // Only the low 30 bits are kept, so they never overlap the two bits from the flags
            // word. For example, 0x40000005 contributes 5.
            mTimestamp |= (words[lastDataIndex] & 0x3FFFFFFF);
            lastDataIndex--;
        }

        // store everything else as data words until we get to lastDataIndex
        int dataCount = lastDataIndex - index + 1;
        if (dataCount > 0) {
            mDataWords = new short[dataCount];
            int i = 0;
            for (; index <= lastDataIndex; ++index, ++i) {
                // Only the low 16 bits are kept, and the cast to short makes values of 0x8000 and
                // above read back negative: 0xFFFF gives -1.
                mDataWords[i] = (short) (words[index] & 0x0000FFFF);
            }
        } else {
            // no data words
            mDataWords = new short[0];
        }
    }

    /**
     * Get the channel number
     */
    public int getChannel() {
        return mChannel;
    }

    /**
     * Get the status of the FIFOs
     *
     * @return the status of the specific FIFO that this part was read from
     */
    public int getFifoStatus() {
        return mFifoStatus;
    }

    /**
     * Get the timestamp of the first word that started reception of this
     * part. The internal units of the timestamp are ticks of the 66 MHz
     * clock. The epoch and period are based on the reference clock selected
     * for the receiver.
     */
    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * Get the number of command/status words held by this message part
     */
    public int getCommandOrStatusWordCount() {
        return mCommandStatusWords.size();
    }

    /**
     * Get the i'th command/status word of this message part
     *
     * @param i index of the command/status word
     */
    public MessagePart553CmdStatusWord getCommandOrStatusWord(int i) {
        if (i < 0 || i >= mCommandStatusWords.size())
            throw new IllegalArgumentException("command/status word index out of bounds");

        return mCommandStatusWords.get(i);
    }

    /**
     * Get the flags associated with this part
     */
    public MessagePart553FlagsWord getFlags() {
        // This is null when the part was built without a flags word.
        return mFlagsWord;
    }

    /**
     * Get the number of data words held by this message part. Generally the
     * this number is less than the value
     * indicated by the corresponding command word unless the part did not
     * end with a valid parity bit or the
     * part was ended by a gap or flags triggered system response.
     */
    public int getDataWordCount() {
        return mDataWords.length;
    }

    /**
     * Return the data words. Note that the returned array is a copy, so you
     * may alter the elements without effecting this object.
     */
    public short[] getDataWords() {
        // The copy keeps callers from changing the stored words.
        short[] words = new short[mDataWords.length];
        System.arraycopy(mDataWords, 0, words, 0, words.length);
        return words;
    }

    /**
     * Return the duration between the parity end edge of the parity pin of
     * the final data word of this part
     * and the first sync edge of the first pin of the first subsequent
     * command/status word. The unit of the
     * interval is microseconds. If the gap field of the first command/status
     * word is all ones, -1 is returned.
     */
    public double getGapInterval() {
        // Element 0 always exists, because the constructor rejects a part without command/status
        // words.
        return mCommandStatusWords.get(0).getGapInterval();
    }

    /**
     * Get the timestamp of parity end edge of the parity pin of the final
     * data word of this part. The internal units
     * of the timestamp are ticks of the 66 MHz clock. The epoch and period
     * are based on the reference clock selected for the
     * receiver.
     */
    public long getEndTimestamp() {
        // Adds 2 ticks per command/status word and data word. For example, 1 command word and 3
        // data words give mTimestamp + 8.
        return mTimestamp + (getCommandOrStatusWordCount() + getDataWordCount()) * 2;
    }

    private int mChannel;
    private int mFifoStatus;
    private List<MessagePart553CmdStatusWord> mCommandStatusWords = new ArrayList<MessagePart553CmdStatusWord>();
    private short[] mDataWords;
    private long mTimestamp = 0;
    private MessagePart553FlagsWord mFlagsWord;
}
