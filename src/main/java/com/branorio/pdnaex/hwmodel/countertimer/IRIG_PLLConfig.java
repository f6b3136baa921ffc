/*
 * Immutable pair of PLL duty cycle and frequency that is checked on construction. An instance
 * always lies within the public bounds, which treat duty cycle as a fraction rather than a
 * percentage.
 */
package com.branorio.pdnaex.hwmodel.countertimer;

public class IRIG_PLLConfig {

    public static final double DUTY_CYCLE_MIN = 0.0001;
    public static final double DUTY_CYCLE_MAX = 0.9999;

    public static final double FREQUENCY_MIN = 1.0;
    public static final double FREQUENCY_MAX = 10.0E6;

    private final double mDutyCycle;
    private final double mFrequency;


    /**
     * Bounds are inclusive: 0.0001 and 10.0E6 are accepted, while a duty cycle of 0.0 or a
     * frequency of 0.5 throws IllegalArgumentException.
     */
    public IRIG_PLLConfig(double dutyCycle, double frequency) {
        if (dutyCycle < DUTY_CYCLE_MIN || dutyCycle > DUTY_CYCLE_MAX) {
            throw new IllegalArgumentException("Bad duty cycle value");
        }
        if (frequency < FREQUENCY_MIN || frequency > FREQUENCY_MAX) {
            throw new IllegalArgumentException("Bad frequency value");
        }
        mDutyCycle = dutyCycle;
        mFrequency = frequency;
    }


    public double getFrequency() {
        return mFrequency;
    }


    public double getDutyCycle() {
        return mDutyCycle;
    }


    /**
     * Compares exact bit patterns, so values that differ only in the last bit are unequal;
     * hashCode uses the same patterns, keeping the two consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof IRIG_PLLConfig)) {
            return false;
        }
        IRIG_PLLConfig other = (IRIG_PLLConfig)(obj);
        return (   Double.doubleToLongBits(mDutyCycle)
                == Double.doubleToLongBits(other.mDutyCycle)
                && Double.doubleToLongBits(mFrequency)
                == Double.doubleToLongBits(other.mFrequency));
    }


    @Override
    public int hashCode() {
        // Each 64-bit pattern is folded to 32 bits by XORing its halves, and the two results are
        // combined with multiplier 79.
        int hash = 5;

        hash = 79 * hash +
                (int) (Double.doubleToLongBits(mDutyCycle) ^
                (Double.doubleToLongBits(mDutyCycle) >>> 32));
        hash = 79 * hash +
                (int) (Double.doubleToLongBits(mFrequency) ^
               (Double.doubleToLongBits(mFrequency) >>> 32));

        return hash;
    }
}
