package com.branorio.pdnaex.hwmodel.countertimer;

/**
 * This class is used to hold counter input values.
 */
public final class CTL_CounterInputValues {

    /**
     * All three values are stored exactly as given; nothing checks that mCrh and mCrl agree with
     * mCr.
     */
    private final long mCr;
    private final long mCrh;
    private final long mCrl;

    /**
     * Creates a new CounterInputValues instance based on the given parameters.
     * @param cr The current counter value
     * @param crh The current counter value high word
     * @param crl The current counter value low word
     */
    public CTL_CounterInputValues(long cr, long crh, long crl) {
        mCr = cr;
        mCrh = crh;
        mCrl = crl;
    }

    /**
     * Returns the current counter value.
     * @return The current counter value.
     */    
    public long getCr() {
        return mCr;
    }

    /**
     * Returns the current counter value high word.
     * @return The current counter value high word.
     */    
    public long getCrh() {
        return mCrh;
    }

    /**
     * Returns the current counter value low word.
     * @return The current counter value low word.
     */
    public long getCrl() {
        return mCrl;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false without a separate null
        // check.
        if(!(obj instanceof CTL_CounterInputValues)) return false;
        CTL_CounterInputValues counterInputValues = (CTL_CounterInputValues)obj;
        return (counterInputValues.mCr == mCr
                && counterInputValues.mCrh == mCrh
                && counterInputValues.mCrl == mCrl);
    }
    
    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        int hash = 7;
        // Each long is folded to an int by XORing its high and low 32-bit halves; for example
        // 0x100000001 folds to 0.
        hash = 97 * hash + (int) (this.mCr ^ (this.mCr >>> 32));
        hash = 97 * hash + (int) (this.mCrh ^ (this.mCrh >>> 32));
        hash = 97 * hash + (int) (this.mCrl ^ (this.mCrl >>> 32));
        return hash;
    }
}
