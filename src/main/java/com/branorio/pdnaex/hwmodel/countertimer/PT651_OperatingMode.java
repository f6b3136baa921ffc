package com.branorio.pdnaex.hwmodel.countertimer;

/**
 * Represents different operating modes for the PT651 board.
 */
public enum PT651_OperatingMode {
    /**
     * The number is the mode code and the text is what toString shows, so persist by name or
     * value, not by toString.
     */
    INPUT_FOLLOWER(1, "Input Follower", false),
    INPUT_FOLLOWER_DUTY(6, "Input Follower with Custom Pulse", true),
    AUTO_FOLLOWER(3, "Auto-follower", false),
    AUTO_FOLLOWER_DUTY(7, "Auto-follower with Custom Pulse", true),
    FREE_RUN(2, "Flywheel Oscillator", false);
    
    private final int mValue;
    private final String mDescription;
    private final boolean mHasCustomDutyCycle;
    
    PT651_OperatingMode(int value, String description, boolean hasCustomDutyCycle) {
        mValue = value;
        mDescription = description;
        mHasCustomDutyCycle = hasCustomDutyCycle;
    }
    
    @Override
    public String toString() {
        return mDescription;
    }
    
    public int getValue() {
        return mValue;
    }

    /**
     * @return true if this mode can have a custom duty cycle specified by the user
     */
    public boolean usesCustomDutyCycle() {
        return mHasCustomDutyCycle;
    }
}
