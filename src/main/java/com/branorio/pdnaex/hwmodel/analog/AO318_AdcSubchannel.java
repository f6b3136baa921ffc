/*
 * Lists the AO318 ADC subchannels, each with an ADC index, a description returned by toString, and
 * a units label. Static lookups pick the subchannels valid for a device model number or find one
 * by ADC index. Instance methods return the minimum and maximum value for a given input range
 * code, chosen by the ADC index.
 */
package com.branorio.pdnaex.hwmodel.analog;

public enum AO318_AdcSubchannel {
    AB_CURRENT(0, "Current [mA]", "mA"),
    A_VOLTAGE(1, "DAC A Voltage", "Va"),
    B_VOLTAGE(2, "DAC B Voltage", "Vb"),
    AB_VOLTAGE(3, "Output Voltage", "Vo"),
    TEMPERATURE(4, "Temp. [°C]", "°C"),
    NONE(7, "Disabled", "");

    private AO318_AdcSubchannel(int channel, String description, String units) {
        mAdcChannelIndex = channel;
        mDescription = description;
        mDisplayUnits = units;
    }

    /** Gets all valid instances for a given device model */
    public static AO318_AdcSubchannel[] values(int pid) {
        // Model 792 leaves out the two per-DAC voltage subchannels, indexes 1 and 2, and keeps the
        // other four.
        AO318_AdcSubchannel[] enabled792List = {AB_CURRENT, AB_VOLTAGE, TEMPERATURE, NONE};

        // Model 790 gets all six constants; any other number throws.
        if (pid == 790) {
            return AO318_AdcSubchannel.values();
        } else if (pid == 792) {
            return enabled792List;
        } else {
            throw new IllegalArgumentException("No AO318_AdcSubchannel instance exists for ADC subchannel " + pid);
        }
    }

    /**
     * Searches all constants in turn; for example, adcNum 4 returns TEMPERATURE, while 5 or 6
     * match nothing and throw.
     */
    public static AO318_AdcSubchannel instanceFromAdcNum(int adcNum) {
        for (AO318_AdcSubchannel instance: values()) {
            if (instance.getAdcIndex() == adcNum) {
                return instance;
            }
        }

        throw new IllegalArgumentException("No AO318_AdcSubchannel instance exists for ADC subchannel " + adcNum);
    }

    public int getAdcIndex() {
        return mAdcChannelIndex;
    }

    public String getDisplayUnits() {
        return mDisplayUnits;
    }

    /**
     * True only for indexes 1, 2 and 3, the DAC A, DAC B and output voltage subchannels.
     */
    public boolean isVoltage() {
        if ((mAdcChannelIndex == 1) || (mAdcChannelIndex == 2) || (mAdcChannelIndex == 3))
            return true;
        else
            return false;
    }

    /**
     * Range codes 1 and 32 select specific limits, and any other code, including 0, falls through
     * to the last bound. For example, current with code 0 gives -97.65625 and voltage gives -16.
     */
    public double getMinimumValue(int input1Range) {
        switch (mAdcChannelIndex) {
        case 0: // I_OUT
            if (input1Range == 1)
                return -11.000000;
            if (input1Range == 32)
                return -1.000000;
            return -97.65625;
        case 1:
        case 2:
        case 3: // A, B, AB
            if (input1Range == 1)
                return -11.000000;
            if (input1Range == 32)
                return -1.000000;
            return -16.000000;
        case 4:
            return -40.000000;
        // The disabled subchannel has a zero span, with both limits 0.0.
        case 7:
            return 0.0;
        default:
            // Each declared index, 0 to 4 and 7, has a case above, so this branch only runs if a
            // constant with another index is added.
            throw new InternalError("Bad AO318_AdcSubchannel instance");
        }
    }

    /**
     * Follows the same cases as getMinimumValue. For current, code 32 gives a maximum of 21
     * against a minimum of -1, so that span is not symmetric around zero.
     */
    public double getMaximumValue(int input1Range) {
        switch (mAdcChannelIndex) {
        case 0:
            if (input1Range == 1)
                return 11.000000;
            if (input1Range == 32)
                return 21.000000;
            return 97.65625;
        case 1:
        case 2:
        case 3:
            if (input1Range == 1)
                return 11.000000;
            if (input1Range == 32)
                return 16.000000;
            return 16.000000;
        case 4:
            return 85.000000;
        case 7:
            return 0.0;
        default:
            throw new InternalError("Bad AO318_AdcSubchannel instance");
        }
    }

    public String toString() {
        return mDescription;
    }

    /**
     * Indexes 5 and 6 are not used by any constant, which is why instanceFromAdcNum throws for
     * them.
     */
    private int mAdcChannelIndex;
    private String mDescription;
    private String mDisplayUnits;
}
