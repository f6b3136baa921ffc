/*
 * Stop bit counts, each with display text and a flag; one stop bit has flag 0 and is the
 * SL_PortSettings default.
 */
package com.branorio.pdnaex.hwmodel.serial;

public enum SL_Stop {
    SLS_ONE("1", 0x00000000),
    SLS_ONE_AND_HALF("1.5", 0x00002000),
    SLS_TWO("2", 0x00004000);
    
    private final String mName;
    private final int mFlags;
    
    SL_Stop(String name, int flags) {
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
     * Parses the text that toString returns, such as "1.5" for SLS_ONE_AND_HALF; anything else
     * throws IllegalArgumentException.
     */
    public static SL_Stop fromString(String strValue) {
        for (SL_Stop val : SL_Stop.values()) {
            if (val.toString().equals(strValue)) {
                return val;
            }
        }
        throw new IllegalArgumentException("Invalid Stop Bits value string \"" + strValue + "\"");
    }
}
