/*
 * Maps a numeric run type to one of four product lines, each carrying a display name that toString
 * returns instead of the constant name.
 */
package com.branorio.daqlib;

public enum IomProductLine {
    POWERDNA("PowerDNA"),
    UEIPAC("UEIPAC"),
    UEISIM("UEISIM"),
    MODBUS("UEIMODBUS");

    private final String mName;

    /**
     * Only 32, 36 and 40 are recognized; any other value, including 0 or a negative, yields
     * POWERDNA.
     */
    public static IomProductLine byRunType(int runType) {
        switch(runType) {
            case 32: {
                return UEIPAC;
            }
            case 36: {
                return MODBUS;
            }
            case 40: {
                return UEISIM;
            }
            default: {
                // Default to POWERDNA
                return POWERDNA;
            }
        }
    }

    IomProductLine(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
