/*
 * Lists every output voltage setting of the PC91X boards. Each constant pairs an integer setting
 * value with display text and labels for the positive and negative outputs. Three read-only
 * collections group the constants that belong to each board model. Setting values repeat across
 * models, for example 0x50000000 for PC911_10, PC912_24 and PC913_30, so a value alone does not
 * identify a constant unless the board model is known.
 */
package com.branorio.pdnaex.hwmodel.power;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

/**
 * An enumeration of the possible output voltage settings for the PC91X boards.
 */
public enum PC91X_OutputVoltage {
    /**
     * POWER_OFF has value zero and is in none of the per-board collections below.
     */
    POWER_OFF(0x00000000, "Off", "DGND", "DGND"),
    PC911_5(0x20000000, "±5 V, 12 Watts", "+5V", "-5V"),
    PC911_10(0x50000000, "±10 V, 24 Watts", "+10V", "-10V"),
    PC911_15(0x70000000, "±15 V, 36 Watts", "+15V", "-15V"),
    PC911_P15_N5(0x30000000, "+15/-5 V, 24 Watts", "+15V", "-5V"),
    PC911_P5_N15(0x60000000, "+5/-15 V, 24 Watts", "+5V", "-15V"),

    /**
     * The single-output PC912 settings use DGND as their negative label.
     */
    PC912_12(0x10000000, "+12 V, 20 Watts", "+12V", "DGND"),
    PC912_24(0x50000000, "+24 V, 40 Watts", "+24V", "DGND"),

    PC913_15(0x20000000, "±15 V, 12 Watts", "+15V", "-15V"),
    PC913_30(0x50000000, "±30 V, 24 Watts", "+30V", "-30V"),
    PC913_45(0x70000000, "±45 V, 36 Watts", "+45V", "-45V"),
    PC913_P45_N15(0x30000000, "+45/-15 V, 24 Watts", "+45V", "-15V"),
    PC913_P15_N45(0x60000000, "+15/-45 V, 24 Watts", "+15V", "-45V");

    /**
     * Each collection is an unmodifiable view over an EnumSet, so it iterates in declaration order
     * and callers cannot add or remove entries.
     */
    public static final Collection<PC91X_OutputVoltage> VALID_911_VALUES =
            Collections.unmodifiableCollection(EnumSet.of(
                    PC911_5, PC911_10, PC911_15, PC911_P15_N5, PC911_P5_N15));

    public static final Collection<PC91X_OutputVoltage> VALID_912_VALUES =
            Collections.unmodifiableCollection(EnumSet.of(
                    PC912_12, PC912_24));

    public static final Collection<PC91X_OutputVoltage> VALID_913_VALUES =
            Collections.unmodifiableCollection(EnumSet.of(
                    PC913_15, PC913_30, PC913_45, PC913_P45_N15, PC913_P15_N45));

    private final int mValue;
    private final String mDescription;
    private final String mPositiveVoltage;
    private final String mNegativeVoltage;

    PC91X_OutputVoltage(int value, String description, String positiveVoltage, String negativeVoltage) {
        this.mValue = value;
        this.mDescription = description;
        this.mPositiveVoltage = positiveVoltage;
        this.mNegativeVoltage = negativeVoltage;
    }

    /**
     * @return The output voltage as a human readable string.
     */
    @Override
    public String toString() {
        // Returns the description rather than the constant name, so stored settings must be
        // rebuilt from name(), not from this text.
        return mDescription;
    }

    /**
     * @return The output voltage setting as an integer.
     */
    public int getValue() {
        return mValue;
    }

    /**
     * @return The minus power bias voltage.
     */
    public String getNegativeVoltage() { return mNegativeVoltage; }

    /**
     * @return The positive power bias voltage.
     */
    public String getPositiveVoltage() { return mPositiveVoltage; }
}
