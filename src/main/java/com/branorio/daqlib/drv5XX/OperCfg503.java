/*
 * Holds the setup of a 503 (a channel list, per-channel accept codes and masks, a config word, two
 * clocks, a trigger and a lists-per-interrupt count) and converts it to and from a fixed 116-byte
 * layout. One constructor takes the values directly and the other parses the layout that
 * toByteArray writes, so both must agree on the offsets: 32 bytes of channel pairs, 32 bytes of
 * filter and time stamp pairs, 16 bytes of accept codes, 16 bytes of masks, then five 4-byte
 * words. Clocks are held in Hz but stored as 66 MHz divisors, and each array getter returns a
 * copy.
 */
package com.branorio.daqlib.drv5XX;

import com.branorio.util.ByteConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * OperCfg503 <P>This class is used to configure and operate a 503.
 */
public class OperCfg503 {

    /**
     * Constructor
     *
     * @param chanList
     * @param acceptCodes
     * @param acceptMasks
     * @param config
     * @param cvClock
     * @param clClock
     * @param trigger
     * @param listsPerInterrupt
     */
    public OperCfg503(
            int[] chanList,
            int[] acceptCodes,
            int[] acceptMasks,
            int config,
            float cvClock,
            float clClock,
            int trigger,
            int listsPerInterrupt) {
        // Accept codes and masks pair one-to-one with channels, and the cap of 4 keeps the channel
        // pairs within the 32 bytes and the codes and masks within the 16 bytes each that
        // toByteArray reserves.
        if (chanList.length != acceptCodes.length || chanList.length != acceptMasks.length)
            throw new IllegalArgumentException("Arrays acceptCodes and acceptMasks must be the same length as channels");

        if (chanList.length > 4) throw new IllegalArgumentException("Array channels cannot have more than 4" + "elements");

        // Copies are kept so that later changes to the caller's arrays do not alter this
        // configuration.
        mChanList = new int[chanList.length];
        System.arraycopy(chanList, 0, mChanList, 0, chanList.length);
        mAcceptCodes = new int[acceptCodes.length];
        System.arraycopy(acceptCodes, 0, mAcceptCodes, 0, acceptCodes.length);
        mAcceptMasks = new int[acceptMasks.length];
        System.arraycopy(acceptMasks, 0, mAcceptMasks, 0, acceptMasks.length);

        mConfig = config;
        mCVClock = cvClock;
        mCLClock = clClock;

        mTrigger = trigger;
        mListsPerInterrupt = listsPerInterrupt;
    }

    /**
     * Constructor
     *
     * @param buffer
     */
    public OperCfg503(byte[] buffer) {
        int offset = 0;

        List<Integer> chanList = new ArrayList<Integer>();
        // Reads 4-byte words from the start of the buffer, where toByteArray writes each channel
        // twice. With channels 3 and 5 the words are 0x80000003, 0x80000003, 0x80000005,
        // 0x00000005. The duplicate check collapses them to 3 and 5, and the loop stops at the
        // word with bit 31 clear, or after 8 words.
        for (int i = 0; i < 8; ++i) {
            int val = ByteConverter.bytesToInt(buffer, i * 4);
            /**
             * remove duplicates
             */
            int val2 = val & (~0x80000000);
            if (chanList.indexOf(val2) == -1) chanList.add(val2);

            /**
             * check if this is the LAST chan configuration in the array
             */
            if ((val & 0x80000000) == 0) break;
        }
        mChanList = new int[chanList.size()];
        for (int i = 0; i < chanList.size(); ++i) mChanList[i] = (Integer) chanList.get(i);

        // Skips the channel region and the filter and time stamp region, whose contents are not
        // read back.
        offset += 32;
        offset += 32; // ignore second array

        mAcceptCodes = new int[mChanList.length];
        // Only as many codes and masks as there are channels are read, but the offset always
        // advances by the full 16 bytes.
        for (int i = 0; i < mAcceptCodes.length; ++i) mAcceptCodes[i] = ByteConverter.bytesToInt(buffer, offset + i * 4);
        offset += 16;
        mAcceptMasks = new int[mChanList.length];
        for (int i = 0; i < mAcceptMasks.length; ++i) mAcceptMasks[i] = ByteConverter.bytesToInt(buffer, offset + i * 4);
        offset += 16;

        mConfig = ByteConverter.bytesToInt(buffer, offset);
        offset += 4;

        // The stored word is a divisor of the 66 MHz clock, so a word of 65 gives 66000000 / 66 =
        // 1 MHz.
        mCVClock = 66000000.0F / ((float) ByteConverter.bytesToInt(buffer, offset) + 1.0F);
        offset += 4;

        mCLClock = 66000000.0F / ((float) ByteConverter.bytesToInt(buffer, offset) + 1.0F);
        offset += 4;

        mTrigger = ByteConverter.bytesToInt(buffer, offset);
        offset += 4;

        mListsPerInterrupt = ByteConverter.bytesToInt(buffer, offset);
        offset += 4;
    }

    /**
     * Get the channel list
     *
     * @return Integer array with channels
     */
    public int[] getChannels() {
        int[] buffer = new int[mChanList.length];
        System.arraycopy(mChanList, 0, buffer, 0, mChanList.length);

        return buffer;
    }

    /**
     * @return the array of 32-bit Accept Codes
     */
    public int[] getAcceptCodes() {
        int[] buffer = new int[mAcceptCodes.length];
        System.arraycopy(mAcceptCodes, 0, buffer, 0, mAcceptCodes.length);

        return buffer;
    }

    /**
     * @return the array of 32-bit Mask Codes
     */
    public int[] getAcceptMasks() {
        int[] buffer = new int[mAcceptMasks.length];
        System.arraycopy(mAcceptMasks, 0, buffer, 0, mAcceptMasks.length);
        return buffer;
    }

    public int getConfig() {
        return mConfig;
    }

    public float getClClock() {
        return mCLClock;
    }

    public float getCvClock() {
        return mCVClock;
    }

    public int getTrigger() {
        return mTrigger;
    }

    public int getListsPerInterrupt() {
        return mListsPerInterrupt;
    }

    /**
     * Serialize the configuration into its raw 116-byte form
     */
    public byte[] toByteArray() {
        byte[] buffer = new byte[116];

        int offset = 0; // list of channels

        for (int i = 0; i < mChanList.length; ++i) {
            ByteConverter.intToBytes(0x80000000 | mChanList[i], buffer, i * 8);

            // high bit clear on the last element marks the end
            ByteConverter.intToBytes(mChanList[i] | ((i < mChanList.length - 1) ? 0x80000000 : 0), buffer, i * 8 + 4);
        }

        offset += 32;

        // Each channel gets a filter number of 0 and a time stamp flag of 1, and the parsing
        // constructor skips these words.
        for (int i = 0; i < mChanList.length; ++i) {
            ByteConverter.intToBytes(0, buffer, offset + i * 8); // filter #
            ByteConverter.intToBytes(1, buffer, offset + i * 8 + 4); // use time stamp
        }
        offset += 32;

        for (int i = 0; i < mAcceptCodes.length; ++i) ByteConverter.intToBytes(mAcceptCodes[i], buffer, offset + i * 4);
        offset += 16;

        for (int i = 0; i < mAcceptMasks.length; ++i) ByteConverter.intToBytes(mAcceptMasks[i], buffer, offset + i * 4);
        offset += 16;

        ByteConverter.intToBytes(mConfig, buffer, offset);
        offset += 4;

        // Inverse of the parsing constructor. 1 MHz becomes 66 - 1 = 65, but the int cast
        // truncates, so 7 MHz gives 9.43, is stored as 8, and reads back as about 7.33 MHz.
        ByteConverter.intToBytes((int) (66000000.0F / mCVClock) - 1, buffer, offset);
        offset += 4;

        ByteConverter.intToBytes((int) (66000000.0F / mCLClock) - 1, buffer, offset);
        offset += 4;

        ByteConverter.intToBytes(mTrigger, buffer, offset);
        offset += 4;

        ByteConverter.intToBytes(mListsPerInterrupt, buffer, offset);
        offset += 4;

        return buffer;
    }

    private int[] mChanList;
    private int[] mAcceptCodes;
    private int[] mAcceptMasks;
    private int mConfig;
    private float mCVClock;
    private float mCLClock;
    private int mTrigger;
    private int mListsPerInterrupt;
}
