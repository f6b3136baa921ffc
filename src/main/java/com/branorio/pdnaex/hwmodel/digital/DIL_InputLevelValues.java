package com.branorio.pdnaex.hwmodel.digital;

/**
 * Defines the input level values for a Digital I/O Line. A pair of threshold values define the low
 * voltage which is consider 'digital zero' level and the high voltage which is consider 'digital 
 * one' level.
 * <p>
 * The low and high levels can be defined in terms of either absolute values (such as 1.2 volts for 
 * the low level and 2.4 volts for the high level) or in terms of relative values (such as 0.25 for 
 * low level and 0.5 for high level). Relative values are fractions of the reference value, and the
 * absolute values are the relative values multiplied by the reference value.
 */
public class DIL_InputLevelValues implements Cloneable {

    /** The reference voltage value in volts to use in computing the absolute level values. */
    private float mReferenceValue;

    /**
     * The threshold value to consider 'digital zero' (as opposed to Zero level which is the
     * actual value such as 0.5 volts).
     */
    private float mZeroLevel;
     
    /**
     * The threshold value to consider 'digital one' (as opposed to One level which is the
     * actual value such as 2 volts).
     */
    private float mOneLevel;
    
    /**
     * Initializes a new instance with specified reference voltage and threshold values, which are all
     * relative values.
     * 
     * @param referenceValue - the initial reference voltage to use
     * @param zeroLevel - the relative zero threshold, from 0.0 to 1.0 inclusive
     * @param oneLevel - the relative one threshold, from 0.0 to 1.0 inclusive and above zeroLevel
     */
    public DIL_InputLevelValues(float referenceValue, float zeroLevel, float oneLevel) {
        // Validate
        if ( (referenceValue <= 0) ||
             (zeroLevel < 0) || (zeroLevel > 1.0) ||
             (oneLevel < 0)  || (oneLevel > 1.0) ||
             (oneLevel <= zeroLevel) ) { 
            // Rejecting bad input here sets up the rule the rest of the class relies on: reference
            // > 0 and 0 <= zero < one <= 1.
            throw new IllegalArgumentException(
                    "ref = "+referenceValue+", zero = "+zeroLevel+", one = "+oneLevel); 
        }

        mReferenceValue = referenceValue;
        mZeroLevel = zeroLevel; 
        mOneLevel = oneLevel;
    }
    
    /**
     * Initializes a new instance with specified reference voltage and threshold values, which are all
     * absolute values.
     * 
     * @param referenceValue - the initial reference voltage to use
     * @param zeroLevel - the absolute zero threshold in volts
     * @param oneLevel - the absolute one threshold in volts
     * @return a new DIL_InputLevelValues instance
     */
    public static DIL_InputLevelValues newUsingAbsoluteValues(
            float referenceValue, float zeroLevel, float oneLevel) {
        // Absolute volts become fractions of the reference. For example, reference 5.0 with 1.2 V
        // and 2.4 V gives 0.24 and 0.48. Float division by zero does not throw, so a zero
        // reference still reaches the constructor and is rejected there.
        return new DIL_InputLevelValues(
                referenceValue, zeroLevel/referenceValue, oneLevel/referenceValue);
    }
    
    /**
     * Set the voltage reference to use for computing absolute level values.
     * 
     * @param referenceValue - the reference voltage in volts
     */    
    public void setReferenceValue(float referenceValue) {
        // A zero or negative reference is silently ignored, and the previous one is kept. The
        // relative levels stay the same, so the absolute levels rescale: 0.25 at 5.0 V is 1.25 V,
        // and at 3.3 V it is 0.825 V.
        if (referenceValue  > 0) {
            mReferenceValue = referenceValue;
        }
    }
 
    /**
     * Returns the reference voltage in use.
     * 
     * @return the reference voltage in volts
     */
    public float getReferenceValue() {
        return mReferenceValue;
    }
    
    /**
     * Returns the relative low (zero) threshold level.
     * 
     * @return the relative level value
     */
    public float getRelativeZeroLevel() {
        return mZeroLevel;
    }
    
    /**
     * Returns the relative high (one) threshold level.
     * 
     * @return the relative level value
     */
    public float getRelativeOneLevel() {
        return mOneLevel;
    }

    /**
     * Returns the absolute low (zero) threshold level computed based on the current reference. 
     * 
     * @return the low value in volts
     */
    public float getAbsoluteZeroLevel() {
        // For example, relative 0.24 with reference 5.0 gives 1.2 V.
        return (float)(mZeroLevel * mReferenceValue);
    }
    
    /**
     * Returns the absolute high (one) threshold level computed based on the current reference. 
     * 
     * @return the hight value in volts
     */
    public float getAbsoluteOneLevel() {
        return (float)(mOneLevel * mReferenceValue);
    }

    /**
     * Sets the relative low (zero) threshold detection level. The one value is adjusted if necessary
     * to at least 1% above the zero level. If the one level cannot be adjusted up because it already
     * is 1.0 then one is set to 1.0 and zero is adjusted down.
     * 
     * @param zeroLevel - the relative level to use
     */
    public void setRelativeZeroLevel(float zeroLevel) {
        // Out-of-range input is clamped to 0.0 to 1.0 rather than rejected.
        if (zeroLevel < 0) {
            zeroLevel = 0;
        }
        if (zeroLevel > 1.0f) {
           zeroLevel = 1.0f;
        }
        // Setting the current value again changes nothing.
        if (zeroLevel != mZeroLevel) {
            mZeroLevel = zeroLevel;
            // This keeps one strictly above zero by pushing one 0.01 above it. Near the top that
            // passes 1.0, so one is pinned at 1.0 and zero is lowered to 0.99. For example, a
            // request of 1.0 ends as zero 0.99 and one 1.0.
            if (mZeroLevel >= mOneLevel) {
                mOneLevel = mZeroLevel + 0.01f;
                if (mOneLevel > 1.0f) {
                    mOneLevel = 1.0f;
                    mZeroLevel = 0.99f;
                }
            }
        }
    }
    
    /**
     * Sets the relative high (one) threshold detection level. The zero value is adjusted if necessary
     * to at least 1% below the one level. If the zero level cannot be adjusted down because it already
     * is 0.0 then zero is set to 0.0 and one is adjusted up.
     * 
     * @param oneLevel - the relative level to use
     */
    public void setRelativeOneLevel(float oneLevel) {
        if (oneLevel < 0) {
            oneLevel = 0;
        }
        if (oneLevel > 1.0f) {
           oneLevel = 1.0f;
        }
        if (oneLevel != mOneLevel) {
            mOneLevel = oneLevel;
            // This mirrors setRelativeZeroLevel: zero is pulled 0.01 below one. Near the bottom
            // that goes negative, so zero is pinned at 0 and one is raised to 0.01. For example, a
            // request of 0.0 ends as zero 0.0 and one 0.01.
            if (mOneLevel <= mZeroLevel) {
                mZeroLevel = mOneLevel - 0.01f;
                if (mZeroLevel < 0) {
                    mZeroLevel = 0;
                    mOneLevel = 0.01f;
                }
            }
        }
    }
    
    /**
     * Sets the absolute low (zero) threshold detection level. The one value is adjusted if necessary
     * to at least 1% at or above the low level. If the upper level cannot be adjusted up because it 
     * already is 1.0 then one is set to 1.0 and zero is adjusted down.
     * 
     * @param zeroLevel - the absolute level to use
     */
    public void setAbsoluteZeroLevel(float zeroLevel) {
        // The volts are divided by the reference before clamping, so anything above the reference
        // becomes 1.0. For example, reference 5.0 and 6 V gives 1.2, which is stored as 1.0.
        setRelativeZeroLevel(zeroLevel / mReferenceValue);
    }

    /**
     * Sets the absolute high (one) threshold detect level. The value is limited to the value of the
     * reference.
     * 
     * @param oneLevel - the absolute level to use
     */
    public void setAbsoluteOneLevel(float oneLevel) {
        // Same conversion; for example, reference 5.0 and 2.5 V gives relative 0.5.
        setRelativeOneLevel(oneLevel / mReferenceValue);
    }
    
    //---------------------------------------------------------------------
    // Standard methods: clone(), equals(), hashCode()
    //---------------------------------------------------------------------

    /**
     * Returns a shallow copy of this object.
     */
    @Override
    public DIL_InputLevelValues clone() {
        // All fields are primitives, so the shallow copy shares no state with the original.
        try {
            return (DIL_InputLevelValues)super.clone();
        } catch (CloneNotSupportedException e) {
            // Not reached while the class implements Cloneable.
            throw new InternalError(e.toString());
        }
    }
    
    @Override
    public boolean equals(Object other) {
        if( !(other instanceof DIL_InputLevelValues) ) {
            return false;
        }

        DIL_InputLevelValues otherObj = (DIL_InputLevelValues)other;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the floatToIntBits values used in hashCode.
        return (Float.compare(otherObj.mReferenceValue, mReferenceValue) == 0) &&
               (Float.compare(otherObj.mZeroLevel, mZeroLevel) == 0) &&
               (Float.compare(otherObj.mOneLevel, mOneLevel) == 0);
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Hashes the same three fields as equals, by bit pattern, so equal objects hash equally.
        hash = 37 * hash + Float.floatToIntBits(this.mReferenceValue);
        hash = 37 * hash + Float.floatToIntBits(this.mZeroLevel);
        hash = 37 * hash + Float.floatToIntBits(this.mOneLevel);
        return hash;
    }
}
