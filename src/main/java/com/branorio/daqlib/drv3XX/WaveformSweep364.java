/*
 * Holds an immutable set of sweep waveform settings, four ints and nine doubles, and packs them
 * into a fixed-size byte buffer for the device. The constructor range-checks only the sweep time
 * and stores every other value as given. toByteArray writes the fields one after another in
 * declaration order. equals and hashCode both work on every field, comparing doubles by their bit
 * patterns so that the two methods agree.
 */
package com.branorio.daqlib.drv3XX;

import com.branorio.util.ByteConverter;
import com.branorio.util.ClassUtils;

/**
 * The settings to use when creating a sweep waveform.
 */
public class WaveformSweep364 {

    /**
     * The size, in bytes, required to store this object in raw form.
     */
    public static final int RAW_SIZE = 88;

    /**
     * Field order here matches the write order in toByteArray. At four bytes per int and eight per
     * double, the fields total 16 + 72 = 88 bytes, which is RAW_SIZE.
     */
    private final int mFlags;
    private final int mStepsUp;
    private final int mStepsDn;
    private final int mPeriods;
    private final double mStartFreq;
    private final double mEndFreq;
    private final double mStartAmpl;
    private final double mEndAmpl;
    private final double mStartOffs;
    private final double mEndOffs;
    private final double mStartPhase;
    private final double mEndPhase;
    private final double mSweepTime;

    /**
     * Counts, frequencies, amplitudes, offsets and phases get no checks here, so negative or
     * inverted start/end values are stored unchanged.
     */
    public WaveformSweep364(int flags, int stepsUp, int stepsDn, int periods,
                            double startFreq, double endFreq, double startAmpl, double endAmpl,
                            double startOffs, double endOffs, double startPhase, double endPhase,
                            double sweepTime) {
        // The lower bound is 1, so a sweep time of 0.5 is outside the accepted range.
        ClassUtils.validateDoubleParam(sweepTime, 1, Double.MAX_VALUE, "sweep time", false);

        mFlags = flags;
        mStepsUp = stepsUp;
        mStepsDn = stepsDn;
        mPeriods = periods;
        mStartFreq = startFreq;
        mEndFreq = endFreq;
        mStartAmpl = startAmpl;
        mEndAmpl = endAmpl;
        mStartOffs = startOffs;
        mEndOffs = endOffs;
        mStartPhase = startPhase;
        mEndPhase = endPhase;
        mSweepTime = sweepTime;
    }

    public int getFlags() {
        return mFlags;
    }

    public int getStepsUp() {
        return mStepsUp;
    }

    public int getStepsDown() {
        return mStepsDn;
    }

    public int getPeriods() {
        return mPeriods;
    }

    public double getStartFrequency() {
        return mStartFreq;
    }

    public double getEndFrequency() {
        return mEndFreq;
    }

    public double getStartAmplitude() {
        return mStartAmpl;
    }

    public double getEndAmplitude() {
        return mEndAmpl;
    }

    public double getStartOffset() {
        return mStartOffs;
    }

    public double getEndOffset() {
        return mEndOffs;
    }

    public double getStartPhase() {
        return mStartPhase;
    }

    public double getEndPhase() {
        return mEndPhase;
    }

    public double getSweepTime() {
        return mSweepTime;
    }

    /**
     * Converts the settings into a raw figure that the device can understand.
     */
    public byte[] toByteArray() {
        // The buffer is sized from RAW_SIZE, so adding or removing a field means changing that
        // constant as well.
        byte[] raw = new byte[RAW_SIZE];

        int offset = 0;

        // Each ByteConverter call returns the offset just past what it wrote, and that value is
        // passed to the next call so the fields sit back to back. For example, the four ints end
        // at offset 16, where mStartFreq begins.
        offset=ByteConverter.intToBytes(mFlags, raw, offset);
        offset=ByteConverter.intToBytes(mStepsUp, raw, offset);
        offset=ByteConverter.intToBytes(mStepsDn, raw, offset);
        offset=ByteConverter.intToBytes(mPeriods, raw, offset);
        offset=ByteConverter.doubleToBytes(mStartFreq, raw, offset);
        offset=ByteConverter.doubleToBytes(mEndFreq, raw, offset);
        offset=ByteConverter.doubleToBytes(mStartAmpl, raw, offset);
        offset=ByteConverter.doubleToBytes(mEndAmpl, raw, offset);
        offset=ByteConverter.doubleToBytes(mStartOffs, raw, offset);
        offset=ByteConverter.doubleToBytes(mEndOffs, raw, offset);
        offset=ByteConverter.doubleToBytes(mStartPhase, raw, offset);
        offset=ByteConverter.doubleToBytes(mEndPhase, raw, offset);
        // The returned offset is dropped because no field follows the sweep time.
        ByteConverter.doubleToBytes(mSweepTime, raw, offset);

        return raw;
    }

    /**
     * Tests this object for equality with another.
     *
     * @param obj The other object.
     *
     * @return True if they are equal, False if not.
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false rather than throwing.
        if (!(obj instanceof WaveformSweep364)) {
            return false;
        }

        WaveformSweep364 ws = (WaveformSweep364)obj;
        // Double.compare treats NaN as equal to NaN and tells 0.0 from -0.0. This matches the
        // bit-pattern hashing in hashCode, so equal objects always hash alike.
        return ((mFlags == ws.mFlags) &&
                (mStepsUp == ws.mStepsUp) &&
                (mStepsDn == ws.mStepsDn) &&
                (mPeriods == ws.mPeriods) &&
                (Double.compare(ws.mStartFreq, mStartFreq) == 0) &&
                (Double.compare(ws.mEndFreq, mEndFreq) == 0) &&
                (Double.compare(ws.mStartAmpl, mStartAmpl) == 0) &&
                (Double.compare(ws.mEndAmpl, mEndAmpl) == 0) &&
                (Double.compare(ws.mStartOffs, mStartOffs) == 0) &&
                (Double.compare(ws.mEndOffs, mEndOffs) == 0) &&
                (Double.compare(ws.mStartPhase, mStartPhase) == 0) &&
                (Double.compare(ws.mEndPhase, mEndPhase) == 0) &&
                (Double.compare(ws.mSweepTime, mSweepTime) == 0));
    }

    /**
     * Gets the hash code for this object.
     */
    @Override
    public int hashCode() {
        // The hash starts at 3, and each field is folded in by multiplying by 17 and adding. For
        // example, mFlags = 1 gives 17 * 3 + 1 = 52, then mStepsUp = 2 gives 17 * 52 + 2 = 886.
        // Integer overflow simply wraps around.
        int hash = 3;
            hash = 17 * hash + mFlags;
            hash = 17 * hash + mStepsUp;
            hash = 17 * hash + mStepsDn;
            hash = 17 * hash + mPeriods;
            // Each double is reduced to an int by XORing the high and low 32 bits of its bit
            // pattern, so both halves affect the hash.
            hash = 17 * hash + (int)(Double.doubleToLongBits(mStartFreq) ^ (Double.doubleToLongBits(mStartFreq) >>> 32));
            hash = 17 * hash + (int)(Double.doubleToLongBits(mEndFreq) ^ (Double.doubleToLongBits(mEndFreq) >>> 32));
            hash = 17 * hash + (int)(Double.doubleToLongBits(mStartAmpl) ^ (Double.doubleToLongBits(mStartAmpl) >>> 32));
            hash = 17 * hash + (int)(Double.doubleToLongBits(mEndAmpl) ^ (Double.doubleToLongBits(mEndAmpl) >>> 32));
            hash = 17 * hash + (int)(Double.doubleToLongBits(mStartOffs) ^ (Double.doubleToLongBits(mStartOffs) >>> 32));
            hash = 17 * hash + (int)(Double.doubleToLongBits(mEndOffs) ^ (Double.doubleToLongBits(mEndOffs) >>> 32));
            hash = 17 * hash + (int)(Double.doubleToLongBits(mStartPhase) ^ (Double.doubleToLongBits(mStartPhase) >>> 32));
            hash = 17 * hash + (int)(Double.doubleToLongBits(mEndPhase) ^ (Double.doubleToLongBits(mEndPhase) >>> 32));
            hash = 17 * hash + (int)(Double.doubleToLongBits(mSweepTime) ^ (Double.doubleToLongBits(mSweepTime) >>> 32));

        return hash;
    }

}
