/*
 * Holds AI225 constants: channel limits, a base value, a calibration level, a rate limit and mode
 * bits.
 */
package com.branorio.daqlib.drv2XX;

public class Drv225 {
     private Drv225(){}

    public static final int AI225_CHAN = 26;
    public static final int AI225_BASE = 66000000;
    public static final int AI225_CALLEVEL = 1024000000;
    public static final int AI225_MAXCHAN = 128;
    public static final int AI225_MAXRATE = 3200;
    public static final int AI225_MODESCAN = (0 << 17);
    public static final int AI225_MODEFIFO = (1 << 17);
    /**
     * These mode values match AI208's: CONT sets bits 16 and 17, which includes FIFO's bit 17.
     */
    public static final int AI225_MODECONT = (3 << 16);
}
