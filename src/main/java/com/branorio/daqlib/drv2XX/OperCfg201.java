package com.branorio.daqlib.drv2XX;

import com.branorio.util.ByteConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * The serialized form is 212 bytes. It holds 48 channel words in bytes 0 to 191, then config, the
 * two clock divisors, trigger and lists per interrupt at 192, 196, 200, 204 and 208.
 */
public class OperCfg201 {
    private int[] mChanList;
    private int mConfig;
    private float mCVClock;
    private float mCLClock;
    private int mTrigger;

    /**
     * Lists per interrupt is the number of channel lists (scans each)
     * executed before generating an interrupt
     */
    private int mListsPerInterrupt;

    /**
     * The list is copied, so later changes by the caller do not reach this object. toByteArray has
     * room for only 48 channel entries before the config words.
     */
    public OperCfg201(int[] chanList, int config, float convClock, float clClock, int trigger, int listsPerInterrupt) {
        mChanList = new int[chanList.length];
        System.arraycopy(chanList, 0, mChanList, 0, chanList.length);
        mConfig = config;
        mCVClock = convClock;
        mCLClock = clClock;
        mTrigger = trigger;
        mListsPerInterrupt = listsPerInterrupt;
    }

    /**
     * The input needs at least 212 bytes. Reading stops after the first entry with bit 31 clear,
     * or after 48 entries. Bit 31 is stripped from each stored channel.
     */
    public OperCfg201(byte[] bytes) {
        int offset = 0;
        List<Integer> rawChans = new ArrayList<>();
        for (int i = 0; i < 48; i++) {
            int channelConfig = ByteConverter.bytesToInt(bytes, i * 4);
            rawChans.add(channelConfig & 0x7fffffff);
            // bit 31 clear marks the last channel
            if ((channelConfig & 0x80000000) == 0) {
                break;
            }
        }

        // now that the channels are fully populated; create the channel list.
        mChanList = new int[rawChans.size()];
        for (int i = 0; i < rawChans.size(); i++) {
            mChanList[i] = rawChans.get(i);
        }

        // decode the configuration parameters starting at offset 192
        offset = 192;
        mConfig = ByteConverter.bytesToInt(bytes, offset);

        // clocks are stored as divisors of the 66 MHz master clock minus one
        offset += 4;
        // The stored value is a divisor of 66 MHz minus one. For example, 65 reads back as 66e6 /
        // 66 = 1 MHz.
        mCVClock = 66000000f / (ByteConverter.bytesToInt(bytes, offset) + 1.0f);

        offset += 4;
        mCLClock = 66000000f / (ByteConverter.bytesToInt(bytes, offset) + 1.0f);

        offset += 4;
        mTrigger = ByteConverter.bytesToInt(bytes, offset);

        offset += 4;
        mListsPerInterrupt = ByteConverter.bytesToInt(bytes, offset);

        offset += 4;
    }

    /**
     * Returns a copy, so callers cannot change the internal list.
     */
    public int[] getChannels() {
        int[] ret = new int[mChanList.length];
        System.arraycopy(mChanList, 0, ret, 0, mChanList.length);
        return ret;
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
     * Serializes this configuration into a byte array.
     * @return the serialized configuration.
     */
    public byte[] toByteArray() {
        int offset;
        byte[] ret = new byte[212];

        // place the channel configuration into each channel configuration entry
        for (int i = 0; i < mChanList.length; i++) {
            int entry = mChanList[i];

            // bit 31 -- 1=not last channel (0=Last valid)
            entry |= (i < mChanList.length - 1) ? Integer.MIN_VALUE : 0;

            ByteConverter.intToBytes(entry, ret, i * 4);
        }
        offset = 192;
        ByteConverter.intToBytes(mConfig, ret, offset);

        offset += 4;
        // The cast truncates the divisor, which rounds the clock up. A request of 7 MHz gives 66 /
        // 7 = 9.43, truncated to 9, stored as 8, and reads back as 7.33 MHz.
        ByteConverter.intToBytes(((int) (66000000f / mCVClock)) - 1, ret, offset);

        offset += 4;
        ByteConverter.intToBytes(((int) (66000000f / mCLClock)) - 1, ret, offset);

        offset += 4;
        ByteConverter.intToBytes(mTrigger, ret, offset);

        offset += 4;
        ByteConverter.intToBytes(mListsPerInterrupt, ret, offset);

        offset += 4;
        return ret;
    }

}
