/*
 * Parity choices, each pairing display text with a flag; SLP_NONE adds no bits to the comm config
 * flags.
 */
package com.branorio.pdnaex.hwmodel.serial;

public enum SL_Parity {
    SLP_EVEN("Even", 0x00000400),
    SLP_ODD("Odd", 0x00000800),
    SLP_NONE("None", 0x00000000);
    
    
    private final String mName;
    private final int mFlags;
    
    SL_Parity(String name, int flags) {
        mName = name;
        mFlags = flags;
    }

    @Override
    public String toString() {
        return mName;
    }
    
    public int getFlag() {
        return mFlags;
    }
    
    /**
     * The match is exact and case-sensitive, so "Even" returns SLP_EVEN while "even" throws
     * IllegalArgumentException.
     */
    public static SL_Parity fromString(String strValue) {
        for (SL_Parity val : SL_Parity.values()) {
            if (val.toString().equals(strValue)) {
                return val;
            }
        }
        throw new IllegalArgumentException("Invalid Parity value string \"" + strValue + "\"");
    }
    
}
