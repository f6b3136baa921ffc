package com.branorio.pdnaex.hwmodel.digital;

/**
 * Describes an acceptable range of readings for a DIO-462 ADC subchannel.
 * <p>
 * It consists of an ADC subchannel, and an under limit and an over limit. 
 */
public class DIO462_RangeLimit {

    /** The under limit value. This value represents the value under
     * which (but not equal to) the readings for the specified ADC subchannel
     * will be discarded (assigned null value).
     */
    private double mUnderLimit;
    
    /** The over limit value. This value represents the value over
     * which (but not equal to) the readings for the specified ADC subchannel
     * will be discarded (assigned null value).
     */
    private double mOverLimit;
    
    /** The limit subchannel. This is the subchannel over which the under and over limit
     * values apply.
     */
    private DIO462_AdcSubchannel mLimitAdc;


    /**
     * Initializes a new instance with specified values. 
     * <p>
     * This constructor will truncate the values if beyond the min or max value for
     * the trigger ADC channel.
     * Eg. If you define mUnderLimit = -1000, and mLimitAdc = NO_VOLTAGE, mUnderLimit
     * will be changed to -30.0 (the minimum value of that subchannel)
     * 
     * @param mUnderLimit the under limit value to set
     * @param mOverLimit the over limit value to set
     * @param mLimitAdc the trigger ADC subchannel to set
     */
    public DIO462_RangeLimit(double mUnderLimit, double mOverLimit, DIO462_AdcSubchannel mLimitAdc) {

        /* clamp the limits to the subchannel's range */
        if(mUnderLimit < mLimitAdc.getMinimumValue()) mUnderLimit = mLimitAdc.getMinimumValue();
        // A null mLimitAdc has already thrown NullPointerException in the first clamp, so no
        // instance holds a null subchannel.
        if(mUnderLimit > mLimitAdc.getMaximumValue()) mUnderLimit = mLimitAdc.getMaximumValue();
        // Each limit is clamped on its own into the subchannel's range. For example, NC_VOLTAGE
        // with -1000 and 200 keeps -30.0 and 151.5.
        if(mOverLimit < mLimitAdc.getMinimumValue()) mOverLimit = mLimitAdc.getMinimumValue();
        if(mOverLimit > mLimitAdc.getMaximumValue()) mOverLimit = mLimitAdc.getMaximumValue();

        /* save the values */
        this.mUnderLimit = mUnderLimit;
        this.mOverLimit = mOverLimit;
        this.mLimitAdc = mLimitAdc;
    }
     

    /**
     * Get the trigger ADC subchannel. 
     * 
     * @return the trigger ADC subchannel
     */
    public DIO462_AdcSubchannel getLimitAdc() {
        return this.mLimitAdc;
    }
    
    /**
     * Get the over limit value.
     * 
     * @return the over limit value
     */
    public double getOverLimit() {
        return this.mOverLimit;
    }

    /**
     * Get the under limit value.
     * 
     * @return the under limit value
     */
    public double getUnderLimit() {
        return this.mUnderLimit;
    }

    //---------------------------------------------------------------------
    // Standard methods: equals(), hashCode()
    //---------------------------------------------------------------------
    @Override
    public boolean equals(Object other) {
        if( !(other instanceof DIO462_RangeLimit) ) {
            return false;
        }
        DIO462_RangeLimit obj = (DIO462_RangeLimit)other;
        // Subchannels compare by identity, which is exact for enum constants.
        return (obj.mUnderLimit==mUnderLimit) && (obj.mOverLimit==mOverLimit) 
                && (obj.mLimitAdc==mLimitAdc);
    }
    @Override
    public int hashCode() {
        int hash = 5;
        // Each double is folded to 32 bits by XOR of its two halves, as Double.hashCode does.
        hash = 31 * hash + (int) (Double.doubleToLongBits(this.mUnderLimit)
            ^ (Double.doubleToLongBits(this.mUnderLimit) >>> 32));
        hash = 31 * hash + (int) (Double.doubleToLongBits(this.mOverLimit)
            ^ (Double.doubleToLongBits(this.mOverLimit) >>> 32));
        // The ADC number is used rather than the enum's hashCode, so the hash is the same in every
        // run.
        hash = 31 * hash + mLimitAdc.getAdcNum();
        return hash;
    }
    
}
