package com.branorio.daqlib.drv3XX;

import com.branorio.util.ByteConverter;
import com.branorio.util.ClassUtils;

/**
 * The shape settings to use with a waveform.
 */
public class WaveformShape364 {

    /**
     * The size, in bytes, required to store this object in raw form.
     */
    public static final int RAW_SIZE = 12;

    /**
     * The wire layout is these three floats in this order, 4 bytes each, which is why RAW_SIZE is
     * 12.
     */
    private final float mDutyCycle;
    private final float mRiseTime;
    private final float mFallTime;

    /**
     * Creates a new waveform shape.
     *
     * @param dutyCycle The duty cycle, ranging from 0.0 through 1.0.
     * @param riseTime The duration of the rising edge, ranging from 0.0 (square
     * wave) through 1.0 (triangle wave).
     * @param fallTime The duration of the falling edge, ranging from 0.0
     * (square wave) through 1.0 (triangle wave).
     */
    public WaveformShape364(float dutyCycle, float riseTime, float fallTime) {
        // Each value must lie in 0.0 through 1.0. The float is widened to double for the check.
        ClassUtils.validateDoubleParam(dutyCycle, 0.0, 1.0, "duty cycle", false);
        ClassUtils.validateDoubleParam(riseTime, 0.0, 1.0, "rise time", false);
        ClassUtils.validateDoubleParam(fallTime, 0.0, 1.0, "fall time", false);

        mDutyCycle = dutyCycle;
        mRiseTime = riseTime;
        mFallTime = fallTime;
    }

    /**
     * Gets the duty cycle, ranging from 0.0 through 1.0.
     */
    public float getDutyCycle() {
        return mDutyCycle;
    }

    /**
     * Gets the duration of the rising edge, ranging from 0.0 (square wave)
     * through 1.0 (triangle wave).
     */
    public float getRiseTime() {
        return mRiseTime;
    }

    /**
     * Gets the duration of the falling edge, ranging from 0.0 (square
     * wave) through 1.0 (triangle wave).
     */
    public float getFallTime() {
        return mFallTime;
    }

    /**
     * Converts the settings into a raw figure that the device can understand.
     */
    public byte[] toByteArray() {
        byte[] raw = new byte[RAW_SIZE];

        int offset = 0;

        // Each call returns the next write offset: 0, then 4, then 8. The last return is not kept
        // because the array is full.
        offset=ByteConverter.floatToBytes(mDutyCycle, raw, offset);
        offset=ByteConverter.floatToBytes(mRiseTime, raw, offset);
        ByteConverter.floatToBytes(mFallTime, raw, offset);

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
        if (!(obj instanceof WaveformShape364)) {
            return false;
        }

        WaveformShape364 ws = (WaveformShape364)obj;
        // Float.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0. This matches the
        // floatToIntBits values hashed below, so equal objects get equal hashes.
        return ((Float.compare(ws.mDutyCycle, mDutyCycle) == 0) &&
                (Float.compare(ws.mRiseTime, mRiseTime) == 0) &&
                (Float.compare(ws.mFallTime, mFallTime) == 0));
    }

    /**
     * Gets the hash code of this object.
     */
    @Override
    public int hashCode() {
        int hash = 7;
            hash = 17 * hash + Float.floatToIntBits(mDutyCycle);
            hash = 17 * hash + Float.floatToIntBits(mRiseTime);
            hash = 17 * hash + Float.floatToIntBits(mFallTime);

        return hash;
    }

}
