package com.branorio.pdnaex.hwmodel.digital;

import java.util.Arrays;

/**
 * State of a port's lines on startup: whether the port is an input and the values
 * of its lines.
 */
public class DIOL_InitSdPortRecord {

    /** Whether or not a muxed port(TTL-Input/TTL-Output) sets to INPUT LINE. */
    private boolean mIsInput = false;

    /** Flags indicating which TTL Output or Power Switch lines are high (true) versus
     * low (false).
     */
    private boolean[] mValues = new boolean[0];

    /**
     * Constructor with values.
     * @param isInput  value to set for isInput
     * @param values values to set for mValues
     */
    public DIOL_InitSdPortRecord(boolean isInput, boolean[] values) {
        // A null values array throws NullPointerException at the clone below, so mValues is never
        // null after construction.
        mIsInput = isInput;
        // clone the array so the reference is not shared 
        mValues = values.clone();
    }



    /**
     * Return whether or not a muxed port(TTL-Input/TTL-Output) sets to INPUT LINE.
     *@return mIsInput
     */
    public boolean isInput() {
        return mIsInput;
    }
    

    /**
     * Flags indicating which TTL Output or Power Switch lines are high (true) versus
     * low (false), used for muxed ports.
     * @return  copy of mValues, cannot be null
     */
    public boolean[] getValues() {
        // Returns a copy so callers cannot change the stored line states through the result.
        return mValues.clone();
    }
    
    //---------------------------------------------------------------------
    // Standard methods: equals(), hashCode()
    //---------------------------------------------------------------------
    @Override
    public boolean equals(Object other) {
        if( !(other instanceof DIOL_InitSdPortRecord) ) {
            return false;
        }
        DIOL_InitSdPortRecord otherObj = (DIOL_InitSdPortRecord)other;
        // Arrays.equals compares line values element by element, so separate arrays holding the
        // same states are equal. hashCode uses Arrays.hashCode to match.
        return (this.mIsInput == otherObj.mIsInput) && 
                Arrays.equals(this.mValues, otherObj.mValues);
               
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 13 * hash + (this.mIsInput ? 1 : 0);
        hash = 13 * hash + Arrays.hashCode(this.mValues);
        return hash;
    }
    
}
