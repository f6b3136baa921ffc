/*
 * Constants for the AI-204 analog input subsystem: channel counts, the indices of its auxiliary
 * channels, and per-gain span, offset and step values selected by the gain codes 0 to 3.
 */
package com.branorio.daqlib.drv2XX;

/**
 * AI-204 analog input subsystem
 */
public class Drv204
{
    private Drv204()
    {
        
    }
    
    public static final int AI204_CHAN = 24;
    public static final int AI204_AUX_CHANS = 7;
    /**
     * 24 + 7 = 31; the auxiliary indices 24 through 30 follow directly after the main channels.
     */
    public static final int AI204_CHAN_TOTAL = (AI204_CHAN + AI204_AUX_CHANS);
    public static final int AI204_GAINS = 4;
    public static final int AI204_AUX_DI = 24;
    public static final int AI204_AUX_SE = 25;
    public static final int AI204_VREF = 26;
    public static final int AI204_GND_G1 = 27;
    public static final int AI204_GND_G2 = 28;
    public static final int AI204_GND_G5 = 29;
    public static final int AI204_GND_G10 = 30;
    /* Conversions */
    public static final double AI204_SPAN = 5.000;

    public static final double AI204_OFFSET = 2.500;
    public static final double AI204_STEP = 1.9073559087978698e-05;
    /**
     * Each gain step is AI204_STEP divided by that gain, e.g. 1.9073559e-05 / 2 = 9.5367795e-06,
     * matching how the offsets below divide AI204_OFFSET.
     */
    public static final double AI204_STEP_2 = 9.536779543989349e-06;
    public static final double AI204_STEP_5 = 3.8147118175957395e-06;
    public static final double AI204_STEP_10 = 1.9073559087978698e-06;
    public static final double AI204_OFFSET_2 = (AI204_OFFSET / 2.000);
    public static final double AI204_OFFSET_5 = (AI204_OFFSET / 5.000);
    public static final double AI204_OFFSET_10 = (AI204_OFFSET / 10.000);
    /* codes */
    public static final int AI204_GAIN_1 = 0;
    public static final int AI204_GAIN_2 = 1;
    public static final int AI204_GAIN_5 = 2;
    public static final int AI204_GAIN_10 = 3;

    public static final double AI204_R = 100.00;
    public static final double AI204_MILLIAMPS_AMP = 1000.00;
}
