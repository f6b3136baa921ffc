/*
 * Serial line modes, each with display text for toString and fromString and a flag ORed into
 * SL_PortSettings.getCommConfigFlags.
 */
package com.branorio.pdnaex.hwmodel.serial;

public enum SL_Mode {
    SLM_RS232("RS-232", 0x00000000),
    SLM_RS485_FULL("RS-485 Full-duplex", 0x00000100),
    SLM_RS485_HALF("RS-485 Half-duplex", 0x00000200);
    
    private final String mName;
    private final int mFlags;
    
    SL_Mode(String name, int flags) {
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
     * Returns the constant whose text matches exactly, such as "RS-485 Half-duplex"; unmatched
     * text or null throws IllegalArgumentException.
     */
    public static SL_Mode fromString(String strValue) {
        for (SL_Mode val : SL_Mode.values()) {
            if (val.toString().equals(strValue)) {
                return val;
            }
        }
        throw new IllegalArgumentException("Invalid Mode value string \"" + strValue + "\"");
    }
}
