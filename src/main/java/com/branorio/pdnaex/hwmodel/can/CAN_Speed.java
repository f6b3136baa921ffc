/*
 * Lists the supported CAN bus speeds. Each has a display string and a flag in bits 8–11, which
 * CanLayer.writeConfig ORs into a port's mode command.
 */
package com.branorio.pdnaex.hwmodel.can;

public enum CAN_Speed
{
    CS_10K("10", 0x0000),
    CS_20K("20", 0x0100),
    CS_50K("50", 0x0200),
    CS_100K("100", 0x0300),
    CS_125K("125", 0x0400),
    CS_250K("250", 0x0500),
    CS_500K("500", 0x0600),
    CS_800K("800", 0x0700),
    CS_1000K("1000", 0x0800);
    
    private final String mName;
    private final int mFlags;
    
    CAN_Speed(String name, int flags)
    {
        mName = name;
        mFlags = flags;
    }
    
    @Override
    public String toString()
    {
        return mName;
    }
    
    public int getFlag()
    {
        return mFlags;
    }
    
    /**
     * Reverse lookup by linear scan over the constants. A flag matching none of them, such as one
     * with extra bits set, throws IllegalArgumentException.
     */
    public static CAN_Speed instanceFromFlag(int flag)
    {
        CAN_Speed CAN_Speeds[] = CAN_Speed.values();
        
        for (CAN_Speed s : CAN_Speeds) {
            if (s.getFlag() == flag) {
                return s;
            }
        }
        
        throw new IllegalArgumentException("No CanSpeed instance exists for flag 0x" + Integer.toHexString(flag));
    }
}
