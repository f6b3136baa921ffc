package com.branorio.pdnaex.hwmodel.power;

public enum PC91X_PowerSource {
    INTERNAL        (0x00000000, "Internal"),
    /**
     * As a Java int literal, 0x80000000 is negative. Callers must pass the same 32-bit pattern,
     * not an unsigned long.
     */
    EXTERNAL        (0x80000000, "External"),
    AUTO_SWITCH     (0x88000000, "Auto-switch");

    private final int mValue;
    private final String mDescription;

    PC91X_PowerSource(int value, String description) {
        this.mValue = value;
        this.mDescription = description;
    }

    /**
     * Converts value to a string.
     * @return The source value as a string.
     */
    @Override
    public String toString() {
        return mDescription;
    }

    /**
     * @return The source value as an integer
     */
    public int getValue() {
        return mValue;
    }

    /**
     * Returns the enumeration value whose integer value matches the given one.
     * @param value The source value as an integer.
     * @return The enumeration that matches the value.
     * @throws IllegalArgumentException if there is no match
     */
    public static PC91X_PowerSource instanceFromValue(int value) {
        // Matching uses exact int equality with no masking, so a register value with any other
        // bits set throws.
        for (PC91X_PowerSource source : values()) {
            if (source.getValue() == value) {
                return source;
            }
        }
        throw new IllegalArgumentException("No PC91X_PowerSource instance exists for value " + value);
    }
}
