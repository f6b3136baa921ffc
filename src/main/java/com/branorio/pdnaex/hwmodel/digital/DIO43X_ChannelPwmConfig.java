package com.branorio.pdnaex.hwmodel.digital;

import com.branorio.util.ClassUtils;

/**
 * Structure for PWM parameters used with DIO-43X digital output channels.
 */
public class DIO43X_ChannelPwmConfig {

    /** The PWM mode. */
    private final DIO43X_PwmMode mMode;
    
    /** The fraction of output which is on (expressed between 0.0 - 1.0). */
    private final float mDutyCycle;
    
    /**
     * Initializes a new instance with specified PWM parameters.
     * 
     * @param mode the PWM mode to use
     * @param dutyCycle the duty cycle to use, from 0.0 to 1.0 inclusive
     */
    public DIO43X_ChannelPwmConfig(DIO43X_PwmMode mode, float dutyCycle) {
        // ClassUtils receives the 0.0 to 1.0 bounds of the documented duty-cycle range. The mode
        // is not checked and is stored as given, including null.
        ClassUtils.validateDoubleParam(dutyCycle, 0.0, 1.0, "dutyCycle", false);
        mMode = mode;
        mDutyCycle = dutyCycle;
    }
    
    /**
     * Returns the duty cycle, expressed as fraction or decimal value: 0.0 to 1.0 inclusive.
     * 
     * @return the duty cycle
     */
    public float getDutyCycle() {
        return mDutyCycle;
    }

    /**
     * Returns the PWM mode.
     * 
     * @return the mode
     */
    public DIO43X_PwmMode getMode() {
        return mMode;
    }

    //---------------------------------------------------------------------
    // Standard methods: equals(), hashCode()
    //---------------------------------------------------------------------

    @Override
    public boolean equals(Object other) {
        if( !(other instanceof DIO43X_ChannelPwmConfig) ) {
            return false;
        }
        DIO43X_ChannelPwmConfig otherObj = (DIO43X_ChannelPwmConfig)other;
        // == is an identity test, which is exact for enum constants and handles a null mode. Duty
        // cycles compare by bit pattern, as in hashCode.
        return (this.mMode == otherObj.mMode) &&
                (Float.floatToIntBits(this.mDutyCycle) == Float.floatToIntBits(otherObj.mDutyCycle));
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // A null mode hashes as 0, consistent with equals treating two null modes as equal.
        hash = 17 * hash + (this.mMode != null ? this.mMode.hashCode() : 0);
        hash = 17 * hash + Float.floatToIntBits(this.mDutyCycle);
        return hash;
    }
    
}
