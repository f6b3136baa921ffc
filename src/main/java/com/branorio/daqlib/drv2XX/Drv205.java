package com.branorio.daqlib.drv2XX;

/**
 * AI-205 analog input subsystem
 */
public class Drv205
{
    private Drv205()
    {
        
    }
    
    /* Counts */
    public static final int AI205_CHAN = 4;
    public static final int AI205_CHANSVC = 4;
    public static final int AI205_BASE = 66000000;
    /* acquisition modes */
    public static final int AI205_MODESCAN = 0x00000000;        /* start acquire, place one reading in buffer */
    /**
     * The modes use bits 16 and 17. TSCOPY is bit 18 and combines with any mode.
     */
    public static final int AI205_MODEFIFO = 0x00020000;        /* start acquire, place ending events in buffer */
    public static final int AI205_MODECONT = 0x00030000;        /* start acquire, stream values into buffer */
    /* optional augmentations */
    public static final int AI205_TSCOPY = 0x00040000;  /* copy high resolution timestamps as well */

    /* AD7776 value in status is 18 bits */
    public static int AD7776_GETVALS(int x)
    {
        // This keeps the low 18 bits.
        return ((x) & 0x3ffff);
    }

    public static int AD7776_GETVAL(int x)
    {
        // This returns the status word unchanged.
        return x;
    }

    /* just the data, unshifted, packed in 16-bits for 16 samples */
    public static int AD7776_GETVAL16(int x)
    {
        return ((x) & 0xffff);
    }

    public static int AD7776_GETCH(int x)
    {
        // Bits 28 and 29 give channel 0..3.
        return (((x) >> 28) & 0x03);
    }

    public static final double AI205_SPAN = 200.00;
    public static final double AI205_OFFSET = 100.00;
    /**
     * STEP is AI205_SPAN / 262143 for 18-bit data, and STEP16 is AI205_SPAN / 65535 for 16-bit
     * data.
     */
    public static final double AI205_STEP = 0.0007629423635191479;
    public static final double AI205_STEP16 = 0.0030518043793392844;

    /**
     * Each gain variant divides the unity-gain step by its gain.
     */
    public static final double AI205_STEP_10 = 7.629423635191479e-05;
    public static final double AI205_STEP_100 = 7.629423635191479e-06;
    public static final double AI205_STEP_1000 = 7.629423635191479e-07;

    public static final double AI205_OFFSET_10 = (AI205_OFFSET / 10.000);
    public static final double AI205_OFFSET_100 = (AI205_OFFSET / 100.000);
    public static final double AI205_OFFSET_1000 = (AI205_OFFSET / 1000.000);

    /* 8.192V mode */
    public static final double AI205_SPAN_801 = 8.192;
    public static final double AI205_OFFSET_801 = (AI205_SPAN_801 / 2.000);
    /**
     * These are 8.192 divided by 262143 and by 65535.
     */
    public static final double AI205_STEP_801 = 3.1250119209744304e-05;
    public static final double AI205_STEP16_801 = 0.0001250019073777371;

    public static final double AI205_STEP_10_801 = 3.1250119209744303e-06;
    public static final double AI205_STEP_100_801 = 3.1250119209744305e-07;
    public static final double AI205_STEP_1000_801 = 3.1250119209744304e-08;

    /**
     * These equal 4.096 divided by 10, 100 and 1000.
     */
    public static final double AI205_OFFSET_10_801 = 0.4096;
    public static final double AI205_OFFSET_100_801 = 0.04096;
    public static final double AI205_OFFSET_1000_801 = 0.004096;
    /* values for gain codes */
    public static final int AI205_GAIN_1 = 0;
    /**
     * Code n corresponds to multiplier AI205_GAINV_n.
     */
    public static final int AI205_GAIN_10 = 1;
    public static final int AI205_GAIN_100 = 2;
    public static final int AI205_GAIN_1000 = 3;
    /* values for gain multipliers */
    public static final int AI205_GAINV_0 = 1;
    public static final int AI205_GAINV_1 = 10;
    public static final int AI205_GAINV_2 = 100;
    public static final int AI205_GAINV_3 = 1000;
}
