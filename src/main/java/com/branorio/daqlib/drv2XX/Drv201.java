package com.branorio.daqlib.drv2XX;

/**
 * AI-201 analog input subsystem
 */
public class Drv201
{
    private Drv201()
    {

    }

    /* acquisition modes */
    public static final int AI201_MODESCAN = 0x00000000;        // start acquire, place one reading in buffer
    /**
     * The modes use bits 16 and 17. TSCOPY is bit 18, so it can be ORed with any mode.
     */
    public static final int AI201_MODEFIFO = 0x00020000;        // start acquire, place ending events in buffer
    public static final int AI201_MODECONT = 0x00030000;        // start acquire, stream values into buffer

    /* optional augmentations */
    public static final int AI201_TSCOPY = 0x00040000;          // copy high resolution timestamps as well
    public static final int AI201_CHAN = 24;                    // number of AI-201 channels
    public static final int AI201_CHANSVC = 32;                 // must be power of 2

    public static final int AI201_BASE = 66000000;              // base divisor to timer
    public static final int AI201_GAINS = 4;                    // number of programmable gain settings

    /**
     * SPAN and OFFSET describe a -15..+15 range.
     */
    public static final double AI201_SPAN = 30.0;
    public static final double AI201_OFFSET = 15.0;

    /**
     * This equals AI201_SPAN / 65535, one 16-bit count.
     */
    public static final double AI201_STEP = 0.00045777065690089265;
}
