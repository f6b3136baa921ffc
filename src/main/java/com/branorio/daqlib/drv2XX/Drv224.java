/*
 * Holds AI224 constants: channel and DAC counts, a 40 V span with 16- and 18-bit steps, and ten
 * gain index codes with their power-of-two multipliers. It also holds the scaled 18-bit steps and
 * offsets for each gain, base values, and ioctl and subcommand codes.
 */
package com.branorio.daqlib.drv2XX;

public class Drv224 {
    private Drv224(){}

    public static final int AI224_CHAN = 4;
    public static final int AI224_DACS = 4;
    public static final int AI224_DAC_CAL_MULTIPLIER = 53687;
    public static final int AI224_DAC_CAL_SHIFT = 14;
    public static final int AI224_MAX_CH_LIST = 9;
    public static final double AI224_SPAN = 40.0;
    public static final double AI224_OFFSET = (AI224_SPAN / 2.0);
    /**
     * 40 / 65535 is about 6.1036e-4 V per count and 40 / 262143 about 1.5259e-4 V; the offset is
     * half the span, 20.0.
     */
    public static final double AI224_STEP = (AI224_SPAN / 65535.0);
    public static final double AI224_STEP18 = (AI224_SPAN / 262143.0);
    public static final int AI224_GAIN_1 = 0;
    public static final int AI224_GAIN_2 = 1;
    public static final int AI224_GAIN_4 = 2;
    public static final int AI224_GAIN_8 = 3;
    public static final int AI224_GAIN_16 = 4;
    public static final int AI224_GAIN_32 = 5;
    public static final int AI224_GAIN_64 = 6;
    public static final int AI224_GAIN_128 = 7;
    public static final int AI224_GAIN_256 = 8;
    public static final int AI224_GAIN_512 = 9;
    /**
     * Places the gain index at bit 8; since GAIN_1 is 0, the default is 0.
     */
    public static final int AI224_DEFAULT_GAIN = (AI224_GAIN_1 << 8);
    /**
     * GAINV_n equals 2 to the power n, the multiplier for gain index n, e.g. AI224_GAIN_512 (9)
     * pairs with GAINV_9 = 512.
     */
    public static final int AI224_GAINV_0 = 1;
    public static final int AI224_GAINV_1 = 2;
    public static final int AI224_GAINV_2 = 4;
    public static final int AI224_GAINV_3 = 8;
    public static final int AI224_GAINV_4 = 16;
    public static final int AI224_GAINV_5 = 32;
    public static final int AI224_GAINV_6 = 64;
    public static final int AI224_GAINV_7 = 128;
    public static final int AI224_GAINV_8 = 256;
    public static final int AI224_GAINV_9 = 512;
    /**
     * Each scaled value divides by that multiplier, e.g. STEP18_512 is about 2.98e-7 V and
     * OFFSET_512 = 20 / 512 = 0.0390625.
     */
    public static final double AI224_STEP18_2 = (AI224_STEP18 / 2);
    public static final double AI224_STEP18_4 = (AI224_STEP18 / 4);
    public static final double AI224_STEP18_8 = (AI224_STEP18 / 8);
    public static final double AI224_STEP18_16 = (AI224_STEP18 / 16);
    public static final double AI224_STEP18_32 = (AI224_STEP18 / 32);
    public static final double AI224_STEP18_64 = (AI224_STEP18 / 64);
    public static final double AI224_STEP18_128 = (AI224_STEP18 / 128);
    public static final double AI224_STEP18_256 = (AI224_STEP18 / 256);
    public static final double AI224_STEP18_512 = (AI224_STEP18 / 512);
    public static final double AI224_OFFSET_2 = (AI224_OFFSET / 2);
    public static final double AI224_OFFSET_4 = (AI224_OFFSET / 4);
    public static final double AI224_OFFSET_8 = (AI224_OFFSET / 8);
    public static final double AI224_OFFSET_16 = (AI224_OFFSET / 16);
    public static final double AI224_OFFSET_32 = (AI224_OFFSET / 32);
    public static final double AI224_OFFSET_64 = (AI224_OFFSET / 64);
    public static final double AI224_OFFSET_128 = (AI224_OFFSET / 128);
    public static final double AI224_OFFSET_256 = (AI224_OFFSET / 256);
    public static final double AI224_OFFSET_512 = (AI224_OFFSET / 512);
    public static final int AI224_BASE = 66000000;
    public static final int AI224_BASE_28MHZ = 28160000;
    public static final int AI224_GAINS = 10;

    /**
     * The ioctl codes run 8 to 11, while the AI224_SET_ values below form their own range, 1 to 4.
     */
    public static final int IOCTL224_SETCFG = 8;
    public static final int IOCTL224_SETEXC = 9;
    public static final int IOCTL224_SETSHUNT = 10;
    public static final int IOCTL224_MEASSHUNT = 11;

    public static final int AI224_SET_DC_EXC = 1;
    public static final int AI224_SET_AC_EXC = 2;
    public static final int AI224_SET_BCOMP = 3;
    public static final int AI224_SET_NULL = 4;
}
