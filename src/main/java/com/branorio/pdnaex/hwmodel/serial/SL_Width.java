/*
 * Data widths with display text and flags; 8 bits has flag 0, and 5 bits (0x18000) is the 7-bit
 * flag (0x8000) ORed with the 6-bit flag (0x10000).
 */
package com.branorio.pdnaex.hwmodel.serial;

public enum SL_Width {
    SLW_8("8", 0x00000000),
    SLW_7("7", 0x00008000),
    SLW_6("6", 0x00010000),
    SLW_5("5", 0x00018000);
    
    private final String mName;
    private final int mFlags;
    
    SL_Width(String name, int flags) {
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
     * Returns the constant whose text matches exactly, such as "7" for SLW_7; any other text
     * throws IllegalArgumentException.
     */
    public static SL_Width fromString(String strValue) {
        for (SL_Width val : SL_Width.values()) {
            if (val.toString().equals(strValue)) {
                return val;
            }
        }
        throw new IllegalArgumentException("Invalid Data Width value string \"" + strValue + "\"");
    }
    
}
