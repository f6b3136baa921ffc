/*
 * Holds AI211 constants: four channels, the base value shared with the other drv2XX classes, and
 * three ioctl command codes.
 */
package com.branorio.daqlib.drv2XX;

public class Drv211 {
    private Drv211(){}

    /* ===== Globals ===== */
    public static final int AI211_CHAN = 4;
    public static final int AI211_BASE = 66000000;

    /* ===== IOCTL interface ===== */
    public static final int IOCTL_SET211CHANNEL 	= 8;
    public static final int IOCTL_SET211LAYER 	= 9;

    public static final int IOCTL_GET211_CFGAMG 	= 0x10;
}
