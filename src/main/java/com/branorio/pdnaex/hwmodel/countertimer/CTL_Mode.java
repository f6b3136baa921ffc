package com.branorio.pdnaex.hwmodel.countertimer;

/**
 * This enumerator is used to reference to the available counter modes.
 */
public enum CTL_Mode {

    /**
     * <p><i>Quadrature</i> mode.</p>
     */
    QUADRATURE("Quadrature"),
    /**
     * <p><i>Binary Counter</i> mode.</p>
     */
    BINCOUNTER("Bin Counter"),
    /**
     * <p><i>Pulse-Width-Modulated</i> mode.</p>
     */
    PWM("PWM"),
    /**
     * <p><i>Pulse Period</i> mode.</p>
     */
    PULSEPERIOD("Pulse Period");

    /**
     * This is only a display label. Stored configs use name(), so editing a label leaves saved
     * data readable, but renaming a constant does not.
     */
    private final String mName;

    /**
     * CounterMode constructor.
     * @param name the string to be returned by the toString function
     */    
    private CTL_Mode(String name) {
        mName = name;
    }

    /**
     * Returns this CounterMode as a String.
     * @return The name of this CounterMode as a String.
     */
    @Override
    public String toString() {
        return this.mName;
    }
}
