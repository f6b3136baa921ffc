package com.branorio.pdnaex.hwmodel.analog;

import com.branorio.daqlib.drv2XX.adv.AI255_Mode;

/**
 * Stores current settings for a single AI255 channel.
 */
public class AI255_ChannelSettings {

    /**
     * Creates a new instance of AI255_ChannelSettings from specified values.
     */
    public AI255_ChannelSettings(AI255_Mode mode,
                                 float outputValue,
                                 float statorValue,
                                 float excitationAmplitude,
                                 float excitationFrequency) {

        // Unlike AI254 settings, a null mode is accepted and no value is range-checked. All fields
        // are final, so an instance never changes.
        mMode = mode;
        mOutputValue = outputValue;
        mStatorValue = statorValue;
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
    public AI255_Mode getMode() {
        return mMode;
    }

    /**
     * Returns output value of a channel.
     */
    public float getOutputValue() {
        return mOutputValue;
    }

    /**
     * Returns stator value of a channel.
     */
    public float getStatorValue() {
        return mStatorValue;
    }

    @Override
    public boolean equals(Object obj) {

        if (!(obj instanceof AI255_ChannelSettings)) {
            return false;
        }

        AI255_ChannelSettings that = (AI255_ChannelSettings) obj;

        // The mode is compared by reference and the floats by bit pattern, matching hashCode,
        // which hashes their bit patterns.
        return (that.mMode == this.mMode)
                && (Float.floatToIntBits(that.mOutputValue) == Float.floatToIntBits(this.mOutputValue))
                && (Float.floatToIntBits(that.mStatorValue) == Float.floatToIntBits(this.mStatorValue))
                && (Float.floatToIntBits(that.mExcAmplitude) == Float.floatToIntBits(this.mExcAmplitude))
                && (Float.floatToIntBits(that.mExcFrequency) == Float.floatToIntBits(this.mExcFrequency));
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // The null check is needed because the constructor allows a null mode.
        hash = 23 * hash + ((this.mMode != null) ? this.mMode.hashCode() : 0);
        hash = 23 * hash + Float.floatToIntBits(this.mOutputValue);
        hash = 23 * hash + Float.floatToIntBits(this.mStatorValue);
        hash = 23 * hash + Float.floatToIntBits(this.mExcAmplitude);
        hash = 23 * hash + Float.floatToIntBits(this.mExcFrequency);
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
    private final AI255_Mode mMode;
    /**
     * Output value of a channel.
     */
    private final float mOutputValue;
    /**
     * Stator value of a channel.
     */
    private final float mStatorValue;
}
