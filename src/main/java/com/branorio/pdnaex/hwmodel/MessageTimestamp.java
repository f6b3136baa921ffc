/*
 * Wraps a raw long timestamp counted in units of 1/100000 second and formats it as an elapsed
 * clock string. Equality and hashing both use only the raw value.
 */
package com.branorio.pdnaex.hwmodel;

/**
 * A simple storage class for the message timestamp.
 */
public class MessageTimestamp {

    public MessageTimestamp(long rawValue) {
        mRawValue = rawValue;
    }

    public long getRawValue() {
        return mRawValue;
    }

    public String getAbsoluteTimeString() {

        long timestamp = mRawValue;

        // Example: raw 372612345 gives ticks 12345 and 3726 seconds, which splits into 1 hour, 2
        // minutes and 6 seconds, printed as 1:02:06.12345.
        final long freq = 100000;
        long ticks = timestamp % freq;
        timestamp /= freq;             // time in seconds
        long seconds = timestamp % 60;
        timestamp /= 60;               // time in minutes
        long minutes = timestamp % 60;
        timestamp /= 60;               // time in hours
        // Hours are not wrapped at 24, so the string can run past a day.
        long hours = timestamp;

        return String.format("%d:%02d:%02d.%05d", hours, minutes, seconds, ticks);
    }

    @Override
    public String toString() {
        return getAbsoluteTimeString();
    }

    @Override
    public boolean equals(Object obj) {

        if (!(obj instanceof MessageTimestamp))
            return false;

        MessageTimestamp that = (MessageTimestamp) obj;

        return this.mRawValue == that.mRawValue;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Folds the upper 32 bits into the lower ones so that equal raw values always hash alike.
        hash = 89 * hash + (int) (this.mRawValue ^ (this.mRawValue >>> 32));
        return hash;
    }

    private final long mRawValue;
}
