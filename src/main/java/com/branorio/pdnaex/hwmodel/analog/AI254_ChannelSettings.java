package com.branorio.pdnaex.hwmodel.analog;

import com.branorio.daqlib.drv2XX.adv.AI254_Mode;

/**
 * Stores current settings for a single AI254 channel.
 */
public final class AI254_ChannelSettings {

    /**
     * Creates a new instance of AI254_ChannelSettings from specified values.
     */
    public AI254_ChannelSettings(AI254_Mode mode,
                                 float outputValue,
                                 float outputSpan,
                                 float excitationAmplitude,
                                 float excitationFrequency) {

        // Only the mode is checked; the numeric values are stored without range checks.
        if (mode == null) {
            throw new IllegalArgumentException("mode can't be null");
        }

        // All fields are final, so an instance never changes and a new one is needed for each new
        // setting.
        mMode = mode;
        mOutputValue = outputValue;
        mOutputSpan = outputSpan;
        mExcAmplitude = excitationAmplitude;
        mExcFrequency = excitationFrequency;
    }

    /**
     * Returns excitation amplitude value for a channel.
     */
    public float getExcAmplitude() {
        return mExcAmplitude;
    }

    /**
     * Returns excitation frequency value for a channel.
     */
    public float getExcFrequency() {
        return mExcFrequency;
    }

    /**
     * Returns mode value in which a channel is configured to operate.
     */
    public AI254_Mode getMode() {
        return mMode;
    }

    /**
     * Returns output value of a channel.
     */
    public float getOutputValue() {
        return mOutputValue;
    }

    /**
     * Returns output span value of a channel.
     */
    public float getOutputSpan() {
        return mOutputSpan;
    }

    @Override
    public boolean equals(Object obj) {

        if (!(obj instanceof AI254_ChannelSettings)) {
            return false;
        }

        AI254_ChannelSettings that = (AI254_ChannelSettings) obj;

        // Floats are compared exactly, matching hashCode, which hashes their bit patterns; values
        // that differ only by rounding count as different.
        return (that.mMode == this.mMode) && (that.mOutputValue == this.mOutputValue)
               && (that.mOutputSpan == this.mOutputSpan)
               && (that.mExcAmplitude == this.mExcAmplitude)
               && (that.mExcFrequency == this.mExcFrequency);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // The null branch is never taken, because the constructor rejects a null mode.
        hash = 19 * hash + ((this.mMode != null) ? this.mMode.hashCode() : 0);
        hash = 19 * hash + Float.floatToIntBits(this.mOutputValue);
        hash = 19 * hash + Float.floatToIntBits(this.mOutputSpan);
        hash = 19 * hash + Float.floatToIntBits(this.mExcAmplitude);
        hash = 19 * hash + Float.floatToIntBits(this.mExcFrequency);
        return hash;
    }

    /**
     * Excitation amplitude value for a channel.
     */
    private final float  mExcAmplitude;
    /**
     * Excitation frequency value for a channel.
     */
    private final float  mExcFrequency;
    /**
     * Mode value in which a channel is configured to operate.
     */
    private final AI254_Mode mMode;
    /**
     * Output value of a channel.
     */
    private final float mOutputValue;
    /**
     * Output span value of a channel.
     */
    private final float mOutputSpan;
}
