/*
 * Baud rate choices, each pairing its display text with a flag for the rate bits of
 * SL_PortSettings.getCommConfigFlags.
 */
package com.branorio.pdnaex.hwmodel.serial;

public enum SL_Baud {
    SLB_300("300", 0x00100000),
    SLB_600("600", 0x00200000),
    SLB_1200("1200", 0x00300000),
    SLB_2400("2400", 0x00400000),
    SLB_4800("4800", 0x00500000),
    SLB_9600("9600", 0x00600000),
    SLB_19200("19200", 0x00700000),
    SLB_38400("38400", 0x00800000),
    SLB_56000("56000", 0x00900000),
    /**
     * 57600 has flag value 0, so it is the rate encoded when the rate bits are all zero; it is
     * also the SL_PortSettings default.
     */
    SLB_57600("57600", 0x00000000),
    SLB_115200("115200", 0x00A00000),
    SLB_128000("128000", 0x00B00000),
    SLB_250000("250000", 0x00C00000),
    SLB_256000("256000", 0x00D00000),
    SLB_1000000("1000000", 0x00E00000);
    
    private final String mName;
    private final int mFlags;
    
    SL_Baud(String name, int flags) {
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
     * Needs an exact match with the toString text, for example "9600" gives SLB_9600; any other
     * text, including null, throws IllegalArgumentException.
     */
    public static SL_Baud fromString(String strValue) {
        for (SL_Baud val : SL_Baud.values()) {
            if (val.toString().equals(strValue)) {
                return val;
            }
        }
        throw new IllegalArgumentException("Invalid Baud value string \"" + strValue + "\"");
    }
    
}
