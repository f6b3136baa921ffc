/*
 * Holds AI217 and AI228 constants and two conversions from a raw count to volts. Each conversion
 * multiplies the count by the per-count step and subtracts half the span. Count 0 thus maps to
 * minus half the span and 0x00FFFFFF to plus half the span. The gain-scaled steps and offsets
 * divide those bases by gains 2 through 64.
 */
package com.branorio.daqlib.drv2XX;

public class Drv217 {
    private Drv217(){}
    public static final int AI217_CHAN = 16;
    public static final int AI217_CJC_CHAN = 1;
    public static final int AI217_CJC_OFFSET = AI217_CHAN;
    public static final int AI217_FIR_BANKS = 4;
    public static final int AI217_CJC_NON_AVG = AI217_CHAN;
    /**
     * Both CJC indexes follow the 16 input channels; the averaged one is at 32.
     */
    public static final int AI217_CJC_AVG = (AI217_CJC_NON_AVG * 2);

    public static final int AI217_PGA_STATUS_OFFSET = 46;
    public static final int AI217_PGA_DATA_OFFSET = (AI217_CHAN * 3);
    public static final int AI217_BASE = 66000000;

    public static final double AI217_SPAN_V = 20.0;
    public static final int AI217_SPAN_H = 0x00FFFFFF;
    /**
     * 20 / 16777215 gives about 1.1921e-6 V per count.
     */
    public static final double AI217_STEP = (AI217_SPAN_V / (AI217_SPAN_H * 1.0));
    public static final double AI217_SPAN = AI217_SPAN_V;
    public static final double AI217_OFFSET = (AI217_SPAN / 2.0);
    public static final double AI217_STEP_2 = (AI217_STEP / 2);
    public static final double AI217_STEP_4 = (AI217_STEP / 4);
    public static final double AI217_STEP_4_CJC = AI217_STEP_4;
    public static final double AI217_STEP_8 = (AI217_STEP / 8);
    public static final double AI217_STEP_16 = (AI217_STEP / 16);
    public static final double AI217_STEP_32 = (AI217_STEP / 32);
    public static final double AI217_STEP_64 = (AI217_STEP / 64);

    public static final double AI217_OFFSET_2 = (AI217_OFFSET / 2);
    public static final double AI217_OFFSET_4 = (AI217_OFFSET / 4);
    /**
     * OFFSET_4 minus itself is always 0.0, so the CJC keeps the gain-4 step but has a zero offset.
     */
    public static final double AI217_OFFSET_4_CJC = (AI217_OFFSET_4 - AI217_OFFSET_4);
    public static final double AI217_OFFSET_8 = (AI217_OFFSET / 8);
    public static final double AI217_OFFSET_16 = (AI217_OFFSET / 16);
    public static final double AI217_OFFSET_32 = (AI217_OFFSET / 32);
    public static final double AI217_OFFSET_64 = (AI217_OFFSET / 64);

    public static final int AI217_GAIN_1 = 0;
    public static final int AI217_GAIN_2 = 1;
    public static final int AI217_GAIN_4 = 2;
    public static final int AI217_GAIN_8 = 3;
    public static final int AI217_GAIN_16 = 4;
    public static final int AI217_GAIN_32 = 5;
    public static final int AI217_GAIN_64 = 6;
    /**
     * Index 7 follows the seven normal codes 0..6. AI217_GAINS counts all eight codes, while
     * AI217_GAINS_NORM counts only the normal seven.
     */
    public static final int AI217_GAIN_4_CJC = 7;
    public static final int AI217_GAINS = 8;
    public static final int AI217_GAINS_NORM = 7;

    /**
     * x is widened to double before the multiply, so no int overflow occurs. For example, 0 gives
     * -10.0, 0x00FFFFFF gives 10.0 and 0x800000 gives about +6e-7. Counts outside 0..0x00FFFFFF
     * are not clamped.
     */
    public static double AI217_HEX_TO_V(int x) {
        return ((x * AI217_STEP) - AI217_OFFSET);
    }

    public static final int AI228_CHAN = 8;
    public static final int AI228_CJC_CHAN = 0;

    public static final double AI228_300_SPAN_V = 600.0;
    public static final int AI228_300_SPAN_H = 0x00FFFFFF;
    public static final double AI228_300_STEP = (AI228_300_SPAN_V / (AI228_300_SPAN_H * 1.0));
    public static final double AI228_300_SPAN = AI228_300_SPAN_V;
    public static final double AI228_300_OFFSET = (AI228_300_SPAN / 2.0);

    public static final double AI228_300_STEP_2 = (AI228_300_STEP / 2);
    public static final double AI228_300_STEP_4 = (AI228_300_STEP / 4);
    public static final double AI228_300_STEP_8 = (AI228_300_STEP / 8);
    public static final double AI228_300_STEP_16 = (AI228_300_STEP / 16);
    public static final double AI228_300_STEP_32 = (AI228_300_STEP / 32);
    public static final double AI228_300_STEP_64 = (AI228_300_STEP / 64);

    public static final double AI228_300_OFFSET_2 = (AI228_300_OFFSET / 2);
    public static final double AI228_300_OFFSET_4 = (AI228_300_OFFSET / 4);
    public static final double AI228_300_OFFSET_8 = (AI228_300_OFFSET / 8);
    public static final double AI228_300_OFFSET_16 = (AI228_300_OFFSET / 16);
    public static final double AI228_300_OFFSET_32 = (AI228_300_OFFSET / 32);
    public static final double AI228_300_OFFSET_64 = (AI228_300_OFFSET / 64);

    /**
     * Same formula over a 600 V span: 0 gives -300.0, 0x00FFFFFF gives 300.0, and one count is
     * about 3.576e-5 V.
     */
    public static double AI228_300_HEX_TO_V(int x) {
        return ((x * AI228_300_STEP) - AI228_300_OFFSET);
    }
}
