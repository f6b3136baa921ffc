package com.branorio.pdnaex.hwmodel.digital;

/**
 * Enumeration containing the PWM mode.
 * <p>
 * The PWM output pattern depends on the PWM mode and duty cycle. 
 * DIO-43X units support the following modes:
 * 
 * <ul>
 *  <li>PWM_DISABLED </li>
 *  <li>PWM_SOFTSTART </li>
 *  <li>PWM_SOFTSTOP </li>
 *  <li>PWM_SOFTBOTH </li>
 *  <li>PWM_MODE </li>
 * </ul>
 * 
 */
public enum DIO43X_PwmMode {
    
    /** Disable the PWM function. */
    PWM_DISABLED("PWM Disabled", 0),
    
    /** The output will ramp up from off to the desired duty cycle when the scan is started. */
    PWM_SOFTSTART("Soft-Start", 1),
    
    /** The output will ramp down from the desired duty cycle to off when the scan is stopped. */
    PWM_SOFTSTOP("Soft-Stop", 2),
    
    /** The output will ramp up from off to the desired duty cycle on start and will ramp 
     * down from the desired duty cycle to off on stop 
     */
    PWM_SOFTBOTH("Soft-Start/Stop", 3),
    
    /** Output a PWM signal. */
    PWM_MODE("PWM Output", 4);
    
    /** Short names */
    private final String mName;
    
    /** The integer value of this mode. */
    private final int mValue;
    
    /**
     * Private constructor.
     * 
     * @param name the short name
     * @param value the integer value
     */
    private DIO43X_PwmMode(String name, int value) {
         mName = name;
         // mValue is kept apart from ordinal(), so reordering the constants does not change the
         // integer each mode reports.
         mValue = value;
   }

    /**
     * Returns the value associated with this instance.
     * 
     * @return the value
     */
    public int getValue() {
        return mValue;
    }

    /**
     * Returns user-friendly description of this value.
     */
    @Override
    public String toString() {
        // Returns the display name, not the constant name, so valueOf() cannot parse this string
        // back into a mode.
        return mName;
    }
    
}
