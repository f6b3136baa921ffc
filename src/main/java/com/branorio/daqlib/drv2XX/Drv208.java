/*
 * Collects the numeric constants for the AI208 and AI248 boards. These cover channel counts,
 * per-count voltage steps and half-span offsets for each gain, gain index codes, single-bit masks
 * for the ISTR208 word, ioctl command codes, mode bits and the excitation voltage limits. The
 * class holds no state and cannot be instantiated, so every member is read as a static constant.
 * Gain-dependent values are built by dividing one base step or offset by the matching gain, so a
 * gain code, its multiplier and its scaled step line up by the suffix in their names.
 */
package com.branorio.daqlib.drv2XX;

public class Drv208 {
    private Drv208() {
    }

    public static final int AI208_CHAN = 8;
    public static final int AI208_INFOSZ = 2048;
    public static final int AI208_BASE = 66000000;
    /**
     * Counts the twelve AI208_GAIN_ index codes below, 0 through 11; AI248_GAINS does the same for
     * the four AI248 codes.
     */
    public static final int AI208_GAINS = 12;
    public static final int AI248_CHAN = 24;
    public static final int AI248_GAINS = 4;
    public static final int AI208_RS = 4990;
    public static final int AI208_SHUNT_NOMINAL = 200000;
    public static final int AI208_SHUNT_STEPS = 256;
    public static final int AI208_MAXCLFRQ = 20000;
    public static final int AI208_MAXCVFRQ = 20000;
    public static final int AI208_CALDACS = 4;
    public static final int AI208_VREFS = 2;
    public static final int AI208_MAX_CH_LIST = 32;

    public static final double AI208_SPAN = 20.0;
    /**
     * OFFSET is exactly half of SPAN, and the suffixed copies below keep that ratio at every gain.
     */
    public static final double AI208_OFFSET = 10.0;
    /**
     * The 20 V span split over 65535 intervals, the largest 16-bit code, gives about 3.0518e-4 V
     * per count. STEP18 uses 262143, the largest 18-bit code, giving about 7.6294e-5 V.
     */
    public static final double AI208_STEP = (AI208_SPAN/65535.0);
    public static final double AI208_STEP18 = (AI208_SPAN/262143.0);


    /**
     * Each GAINV_N value equals N and is the divisor used for the matching STEP_N, STEP18_N and
     * OFFSET_N constants.
     */
    public static final int AI208_GAINV = 1;
    public static final int AI208_GAINV_2 = 2;
    public static final int AI208_GAINV_4 = 4;
    public static final int AI208_GAINV_8 = 8;
    public static final int AI208_GAINV_10 = 10;
    public static final int AI208_GAINV_20 = 20;
    public static final int AI208_GAINV_40 = 40;
    public static final int AI208_GAINV_80 = 80;
    public static final int AI208_GAINV_100 = 100;
    public static final int AI208_GAINV_200 = 200;
    public static final int AI208_GAINV_400 = 400;
    public static final int AI208_GAINV_800 = 800;

    /**
     * The step shrinks in proportion to gain, e.g. STEP_800 = 3.0518e-4 / 800, about 3.815e-7 V
     * per count. Unity gain has no suffixed copy, so AI208_STEP serves for it.
     */
    public static final double AI208_STEP_2 = AI208_STEP/2;
    public static final double AI208_STEP_4 = AI208_STEP/4;
    public static final double AI208_STEP_8 = AI208_STEP/8;
    public static final double AI208_STEP_10 = AI208_STEP/10;
    public static final double AI208_STEP_20 = AI208_STEP/20;
    public static final double AI208_STEP_40 = AI208_STEP/40;
    public static final double AI208_STEP_80 = AI208_STEP/80;
    public static final double AI208_STEP_100 = AI208_STEP/100;
    public static final double AI208_STEP_200 = AI208_STEP/200;
    public static final double AI208_STEP_400 = AI208_STEP/400;
    public static final double AI208_STEP_800 = AI208_STEP/800;

    public static final double AI208_STEP18_2 = AI208_STEP18/2;
    public static final double AI208_STEP18_4 = AI208_STEP18/4;
    public static final double AI208_STEP18_8 = AI208_STEP18/8;
    public static final double AI208_STEP18_10 = AI208_STEP18/10;
    public static final double AI208_STEP18_20 = AI208_STEP18/20;
    public static final double AI208_STEP18_40 = AI208_STEP18/40;
    public static final double AI208_STEP18_80 = AI208_STEP18/80;
    public static final double AI208_STEP18_100 = AI208_STEP18/100;
    public static final double AI208_STEP18_200 = AI208_STEP18/200;
    public static final double AI208_STEP18_400 = AI208_STEP18/400;
    public static final double AI208_STEP18_800 = AI208_STEP18/800;


    /**
     * The offset scales the same way, e.g. OFFSET_800 = 10.0 / 800 = 0.0125.
     */
    public static final double AI208_OFFSET_2 = (AI208_OFFSET/2);
    public static final double AI208_OFFSET_4 = (AI208_OFFSET/4);
    public static final double AI208_OFFSET_8 = (AI208_OFFSET/8);
    public static final double AI208_OFFSET_10 = (AI208_OFFSET/10);
    public static final double AI208_OFFSET_20 = (AI208_OFFSET/20);
    public static final double AI208_OFFSET_40 = (AI208_OFFSET/40);
    public static final double AI208_OFFSET_80 = (AI208_OFFSET/80);
    public static final double AI208_OFFSET_100 = (AI208_OFFSET/100);
    public static final double AI208_OFFSET_200 = (AI208_OFFSET/200);
    public static final double AI208_OFFSET_400 = (AI208_OFFSET/400);
    public static final double AI208_OFFSET_800 = (AI208_OFFSET/800);


    /* AI248 definitions */

    public static final double AI248_SPAN = 36.0;
    public static final double AI248_OFFSET = 18.0;
    /**
     * The 36 V span over 262143 intervals gives about 1.3733e-4 V per count. The three divided
     * copies correspond to AI248_GAIN_10, _100 and _1000.
     */
    public static final double AI248_STEP18 = (AI248_SPAN/262143.0);

    public static final double AI248_STEP18_10 = (AI248_STEP18/10);
    public static final double AI248_STEP18_100 = (AI248_STEP18/100);
    public static final double AI248_STEP18_1000 = (AI248_STEP18/1000);

    public static final double AI248_OFFSET_10 = (AI248_OFFSET/10);
    public static final double AI248_OFFSET_100 = (AI248_OFFSET/100);
    public static final double AI248_OFFSET_1000 = (AI248_OFFSET/1000);


    /* AI248_230 definitions */

    public static final double AI248_230_SPAN = 64.0;
    public static final double AI248_230_OFFSET = 32.0;
    /**
     * Same scheme with a 64 V span: about 2.4414e-4 V per count, an offset of 32 (half the span),
     * and divisions by 10, 100 and 1000.
     */
    public static final double AI248_230_STEP18 = (AI248_230_SPAN/262143.0);

    public static final double AI248_230_STEP18_10 = (AI248_230_STEP18/10);
    public static final double AI248_230_STEP18_100 = (AI248_230_STEP18/100);
    public static final double AI248_230_STEP18_1000 = (AI248_230_STEP18/1000);

    public static final double AI248_230_OFFSET_10 = (AI248_230_OFFSET/10);
    public static final double AI248_230_OFFSET_100 = (AI248_230_OFFSET/100);
    public static final double AI248_230_OFFSET_1000 = (AI248_230_OFFSET/1000);


    /**
     * Codes are consecutive from 0 in rising gain order, so code k pairs with the k-th GAINV
     * entry, e.g. AI208_GAIN_100 = 8 pairs with AI208_GAINV_100.
     */
    public static final int AI208_GAIN_1   = 0;
    public static final int AI208_GAIN_2   = 1;
    public static final int AI208_GAIN_4   = 2;
    public static final int AI208_GAIN_8   = 3;
    public static final int AI208_GAIN_10  = 4;
    public static final int AI208_GAIN_20  = 5;
    public static final int AI208_GAIN_40  = 6;
    public static final int AI208_GAIN_80  = 7;
    public static final int AI208_GAIN_100 = 8;
    public static final int AI208_GAIN_200 = 9;
    public static final int AI208_GAIN_400 = 10;
    public static final int AI208_GAIN_800 = 11;


    /**
     * These AI248 codes 0 through 3 reuse the same numbers as the first AI208 codes, so a code
     * alone does not tell which board's table it indexes.
     */
    public static final int AI248_GAIN_1 = 0;
    public static final int AI248_GAIN_10 = 1;
    public static final int AI248_GAIN_100 = 2;
    public static final int AI248_GAIN_1000 = 3;

/* ===========================================================================
                                    ISTR208 BITS
   ===========================================================================
*/


/* AI208 ISTR BIT DEFINITIONS =============================================== */
public static final int ISTR208_GEN7         = (32768);
/**
 * Each ISTR208 constant is a single-bit mask. GEN7 down to GEN0 cover bits 15 to 8 and the flags
 * cover bits 5 to 0, leaving bits 6 and 7 unassigned, so masks OR together without overlap.
 */
public static final int ISTR208_GEN6         = (16384);
public static final int ISTR208_GEN5         = (8192);
public static final int ISTR208_GEN4         = (4096);
public static final int ISTR208_GEN3         = (2048);
public static final int ISTR208_GEN2         = (1024);
public static final int ISTR208_GEN1         = (512);
public static final int ISTR208_GEN0         = (256);
public static final int ISTR208_18BIT        = (32);
public static final int ISTR208_PD           = (16);
public static final int ISTR208_RESET        = (8);
public static final int ISTR208_LED          = (4);
public static final int ISTR208_ADCEN        = (2);
public static final int ISTR208_RSV0         = (1);

/* AI208 ----------------------------------------------------------------- */
public static final int IOCTL208_SET_SSPERCHAN = 0x00000001;
/**
 * Command codes are plain integers, not masks: set codes run 1 through 6 and read codes 0x0A
 * through 0x12, so each value selects one operation.
 */
public static final int IOCTL208_SET_EXC_A     = 0x00000002;
public static final int IOCTL208_SET_EXC_B     = 0x00000003;
public static final int IOCTL208_SET_EXC_CH    = 0x00000004;
public static final int IOCTL208_SET_Ra        = 0x00000005;
public static final int IOCTL208_SET_Rb        = 0x00000006;

public static final int IOCTL208_READ_SS       = 0x0000000A;
public static final int IOCTL208_READ_PP       = 0x0000000B;
public static final int IOCTL208_READ_PS       = 0x0000000C;
public static final int IOCTL208_READ_AGND     = 0x0000000D;
public static final int IOCTL208_READ_REF      = 0x0000000E;

public static final int IOCTL208_READ_Rs       = 0x0000000F;
public static final int IOCTL208_READ_Rx       = 0x00000010;
public static final int IOCTL208_READ_Ra       = 0x00000011;
public static final int IOCTL208_READ_Rb       = 0x00000012;

/* AI208 mode bits */
public static final int AI208_MODESCAN = (0<<17);
/**
 * MODESCAN is 0, MODEFIFO sets bit 17 (0x20000) and MODECONT sets bits 16 and 17 (0x30000).
 * Because CONT contains FIFO's bit and SCAN has none, a mode is told apart by comparing the whole
 * two-bit field with these values, not by testing bit 17 alone.
 */
public static final int AI208_MODEFIFO = (1<<17);
public static final int AI208_MODECONT = (3<<16);


/* AI208 excitation voltage range */
public static final float AI208_MINEXCITE = 1.5f;
/**
 * These limits are float, unlike the double spans above; 1.5f and 10.0f are both exact in float.
 */
public static final float AI208_MAXEXCITE = 10.0f;
}
