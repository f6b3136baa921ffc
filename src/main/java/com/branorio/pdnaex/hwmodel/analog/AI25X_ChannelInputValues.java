package com.branorio.pdnaex.hwmodel.analog;

/**
 * Each instance of this class stores values read from a single AI25X channel.
 */
public class AI25X_ChannelInputValues {
    /**
     * Stores current input value/amplitude/frequency read from the channel.
     */
    private float mInputValue;
    private float mAmplitude;
    private float mFrequency;

    /**
     * Creates a new instance of AI25X_ChannelInputValues.
     */
    public AI25X_ChannelInputValues(float inputValue, float amplitude, float frequency) {
        mInputValue = inputValue;
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    /**
     * Returns amplitude value read from AI25X channel.
     */
    public float getAmplitude() {
        return mAmplitude;
    }

    /**
     * Returns frequency value read from AI25X channel.
     */
    public float getFrequency() {
        return mFrequency;
    }

    /**
     * Returns voltage value read from AI25X channel.
     */
    public float getInputValue() {
        return mInputValue;
    }
}
