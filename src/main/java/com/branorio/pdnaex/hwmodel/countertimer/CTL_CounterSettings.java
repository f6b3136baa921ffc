package com.branorio.pdnaex.hwmodel.countertimer;

/**
 * This class holds the counter configuration information.
 */
public final class CTL_CounterSettings {

    /**
     * Every field is final and set once, so changing a setting means building a new instance.
     */
    private final CTL_Mode mMode;
    private final float mMinGateWidth;
    private final float mMinClockWidth;
    private final long mPrescalerValue;
    private final float mOutputFreq;
    private final long mPeriodCounter;
    private final float mDutyCycle;
    private final boolean mInputPreInvert;
    private final boolean mGatePreInvert;
    private final boolean mOutputPostInvert;
    private final boolean mExternClock;

    /**
     * Creates a new CounterSettings instance based on the given parameters.
     * @param mode The counter mode
     * @param minGateWidth The minimum gate width
     * @param minClockWidth The minimum clock width
     * @param prescalerValue The prescaler value
     * @param outputFreq The output frequency
     * @param periodCounter The period counter
     * @param dutyCycle The duty cycle
     * @param preClockInvert The invert input state
     * @param preGateInvert The invert gate state
     * @param postOutputInvert The invert output state
     * @param externClock The external clock state
     */
    public CTL_CounterSettings(CTL_Mode mode, float minGateWidth, float minClockWidth, long prescalerValue,
            float outputFreq, long periodCounter, float dutyCycle, boolean preClockInvert,
            boolean preGateInvert, boolean postOutputInvert, boolean externClock) {
        mMode = mode;
        mMinGateWidth = minGateWidth;
        mMinClockWidth = minClockWidth;
        mPrescalerValue = prescalerValue;
        mOutputFreq = outputFreq;
        mPeriodCounter = periodCounter;
        mDutyCycle = dutyCycle;
        // Parameter names differ from the field names here. The argument order must stay in step
        // with configMapToChanSettings, which calls this constructor positionally.
        mInputPreInvert = preClockInvert;
        mGatePreInvert = preGateInvert;
        mOutputPostInvert = postOutputInvert;
        mExternClock = externClock;
    }

    /**
     * Creates a new CounterSettings instance based on default parameter values.
     */    
    public CTL_CounterSettings() {
        // The defaults are quadrature mode, prescaler 33, output frequency 1000, period counter 0,
        // duty cycle 50, no inversions and external clock off.
        mMode = CTL_Mode.QUADRATURE;
        mMinGateWidth = 1.0f;
        mMinClockWidth = 1.0f;
        mPrescalerValue = 33;
        mOutputFreq = 1000;
        mPeriodCounter = 0;
        mDutyCycle = 50.0f;
        mInputPreInvert = false;
        mGatePreInvert = false;
        mOutputPostInvert = false;
        mExternClock = false;
    }

    /**
     * Returns the counter mode.
     * @return The counter mode.
     * @see CTL_Mode
     */    
    public CTL_Mode getMode() {
        return mMode;
    }

    /**
     * Returns the minimum clock width value.
     * @return The minimum clock width value.
     */    
    public float getMinClockWidth() {
        return mMinClockWidth;
    }

    /**
     * Returns the minimum gate width value.
     * @return The minimum gate width value.
     */
    public float getMinGateWidth() {
        return mMinGateWidth;
    }

    /**
     * Returns the prescale value.
     * @return The prescale value.
     */    
    public long getPrescalerValue() {
        return mPrescalerValue;
    }

    /**
     * Returns the output frequency value.
     * @return The output frequency value.
     */    
    public float getOutputFreq() {
        return mOutputFreq;
    }

    /**
     * Returns the period counter value.
     * @return The period counter value.
     */    
    public long getPeriodCounter() {
        return mPeriodCounter;
    }

    /**
     * Returns the duty cycle value.
     * @return The duty cycle value.
     */    
    public float getDutyCycle() {
        return mDutyCycle;
    }

    /**
     * Returns the invert input state.
     * @return The invert input state.
     */    
    public boolean getInputPreInvert() {
        return mInputPreInvert;
    }

    /**
     * Returns the invert gate state.
     * @return The invert gate state.
     */    
    public boolean getGatePreInvert() {
        return mGatePreInvert;
    }

    /**
     * Returns the invert output state.
     * @return The invert output state.
     */    
    public boolean getOutputPostInvert() {
        return mOutputPostInvert;
    }

    /**
     * Returns the external clock state.
     * @return The external clock state.
     */    
    public boolean getExternClock() {
        return mExternClock;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object o) {
        if(!(o instanceof CTL_CounterSettings)) return false;
        CTL_CounterSettings cs = (CTL_CounterSettings) o;
        // Mode is compared by identity, which is enough for enum constants. A field added to this
        // class must also be added here and in hashCode, or equal settings could hash differently.
        return ((cs.mMode == mMode)
                && (cs.mMinGateWidth == mMinGateWidth)
                && (cs.mMinClockWidth == mMinClockWidth)
                && (cs.mPrescalerValue == mPrescalerValue)
                && (cs.mOutputFreq == mOutputFreq)
                && (cs.mPeriodCounter == mPeriodCounter)
                && (cs.mDutyCycle == mDutyCycle)
                && (cs.mInputPreInvert == mInputPreInvert)
                && (cs.mGatePreInvert == mGatePreInvert)
                && (cs.mOutputPostInvert == mOutputPostInvert)
                && (cs.mExternClock == mExternClock)
                );
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        int hash = 7;
        // A null mode adds 0 to the hash instead of throwing.
        hash = 67 * hash + (this.mMode != null ? this.mMode.hashCode() : 0);
        hash = 67 * hash + Float.floatToIntBits(this.mMinGateWidth);
        hash = 67 * hash + Float.floatToIntBits(this.mMinClockWidth);
        hash = 67 * hash + (int) (this.mPrescalerValue ^ (this.mPrescalerValue >>> 32));
        hash = 67 * hash + Float.floatToIntBits(this.mOutputFreq);
        hash = 67 * hash + (int) (this.mPeriodCounter ^ (this.mPeriodCounter >>> 32));
        hash = 67 * hash + Float.floatToIntBits(this.mDutyCycle);
        // Each boolean adds 1 or 0, so every flag changes the hash.
        hash = 67 * hash + (this.mInputPreInvert ? 1 : 0);
        hash = 67 * hash + (this.mGatePreInvert ? 1 : 0);
        hash = 67 * hash + (this.mOutputPostInvert ? 1 : 0);
        hash = 67 * hash + (this.mExternClock ? 1 : 0);
        return hash;
    }

}
