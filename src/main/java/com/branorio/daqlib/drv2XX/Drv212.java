/*
 * Gathers constants and bit-packing helpers for the AI212 and AI222 boards. These cover spans and
 * per-count steps per gain, cold-junction channel numbers and calibration limits, gain and mux
 * codes, excitation and current settings, and RTD defaults. Each helper masks a small code and
 * shifts it into its own field: channel in bits 0-4, gain in bits 8-10 and mux in bits 11-14.
 * Because these fields do not overlap, the results can be OR-ed into one word. AI222_GAIN_XLAT
 * turns an AI222 gain code into the AI212 code that AI212_GAIN places.
 */
package com.branorio.daqlib.drv2XX;

public class Drv212 {
    private Drv212(){}
    public static final int AI212_CHAN = 12;
    public static final int AI222_CHAN = 12;
    public static final int AI212_CHANSVC = 32;
    public static final int AI212_INFOSZ = 2048;
    public static final int AI212_BASE = 66000000;
    public static final int AI212_GAINS = 7;

    public static final double AI212_SPAN = 4.096;
    public static final double AI212_OFFSET = 2.048;
    /**
     * The 4.096 V span over 16777215 intervals, the largest 24-bit code, gives about 2.4414e-7 V
     * per count. The suffixed copies divide this step, and the 2.048 half-span offset, by gains 2
     * through 64.
     */
    public static final double AI212_STEP = (AI212_SPAN / 16777215.0);
    public static final double AI212_STEP_64 = AI212_STEP / 64;
    public static final double AI212_STEP_32 = AI212_STEP / 32;
    public static final double AI212_STEP_16 = AI212_STEP / 16;
    public static final double AI212_STEP_8 = AI212_STEP / 8;
    public static final double AI212_STEP_4 = AI212_STEP / 4;
    public static final double AI212_STEP_2 = AI212_STEP / 2;
    public static final double AI212_OFFSET_64 = (AI212_OFFSET / 64);
    public static final double AI212_OFFSET_32 = (AI212_OFFSET / 32);
    public static final double AI212_OFFSET_16 = (AI212_OFFSET / 16);
    public static final double AI212_OFFSET_8 = (AI212_OFFSET / 8);
    public static final double AI212_OFFSET_4 = (AI212_OFFSET / 4);
    public static final double AI212_OFFSET_2 = (AI212_OFFSET / 2);

    public static final int AI212_AIN1_OFFSET = 12;
    public static final int AI212_I2C_CJC_CHANS = 6;
    /**
     * Digital CJC uses channels 24 through 29, six in all, matching AI212_I2C_CJC_CHANS. Analog
     * CJC below uses 30 through 34, five, matching AI212_ANALOG_CJC_CHANS.
     */
    public static final int AI212_DCJC_FIRST = 24;
    public static final int AI212_DCJC_LAST = 29;
    public static final double AI212_I2CCJC_STEPS_PER_DEGREE = 16.0;  // 16 steps per degree Celsius
    public static final double AI212_DCJC_NO_DATA = -999.0;

    public static final int AI212_ANALOG_CJC_CHANS = 5;
    public static final int AI212_MAX_ACB_ACJC = 2;
    public static final int AI212_ACJC_FIRST = 30;
    public static final int AI212_ACJC_LAST = 34;
    public static final int AI212_ACJC_VIN_0_CH = 30;
    public static final int AI212_ACJC_VIN_CJC_CH = 31;
    public static final int AI212_ACJC_VIN_DIN_CH = 32;
    public static final int AI212_ACJC_VIN_P5V_CH = 33;
    public static final int AI212_ACJC_VIN_TEMP_CH = 34;
    public static final int AI212_2486_CHANNELS = (AI212_ANALOG_CJC_CHANS);

    public static final double AI212_CJC_AI_SPAN = 2.5;
    public static final double AI212_CJC_OFFSET = 1.25;
    /**
     * 2.5 / 65535 gives about 3.815e-5 V per count, with the offset of 1.25 being half that span.
     */
    public static final double AI212_CJC_STEP = AI212_CJC_AI_SPAN / 65535.0;
    public static final double AI212_CJC_V_SCALER = 14.75;
    public static final double AI212_CJC_V_SCALER_DIO = 42.667;
    public static final double AI212_CJC_V_SCALER_CJC = 1.0;
    public static final double AI212_CJC_T_SLOPE = 2.45;
    public static final double AI212_CJC_T_OFFSET = 273.0;
    public static final int AI212_CJC_DEF_OFFSET_CAL = 0;
    public static final int AI212_CJC_DEF_GAIN_CAL = 32768;  // (1.0 * 0x8000)
    public static final int AI212_CJC_MAX_OFFSET_CAL_DEV = 4096;  // 0x1000
    /**
     * 3277 / 32768 is about 0.1000, one tenth of the default gain calibration value.
     */
    public static final int AI212_CJC_MAX_GAIN_CAL_DEV = 3277;
    public static final int AI212_CJC_MIN_ADC_WAIT = 160;
    public static final int AI212_CJC_ADC_EOC = (1 << 18);  // On read, bit is 0 if done
    public static final int AI212_CJC_ADC_SIG = (1 << 16);  // 0 = positive, 1 = negative
    public static final int AI212_CJC_ADC_MSB = (1 << 15);
    /**
     * Both limits derive from the no-data marker: +999.0 and -999.0. The negative limit equals
     * AI212_DCJC_NO_DATA, so the two cannot be told apart by value.
     */
    public static final double AI212_CJC_OVERRANGE_P = AI212_DCJC_NO_DATA * -1.0;
    public static final double AI212_CJC_OVERRANGE_N = AI212_DCJC_NO_DATA;

    public static final int AI212_CL_SIZE = 24;
    public static final int AI212_GAIN_1 = 0;
    public static final int AI212_GAIN_2 = 1;
    public static final int AI212_GAIN_4 = 2;
    public static final int AI212_GAIN_8 = 3;
    public static final int AI212_GAIN_16 = 4;
    public static final int AI212_GAIN_32 = 5;
    public static final int AI212_GAIN_64 = 6;

    public static final int AI222_GAIN_1 = 0;
    public static final int AI222_GAIN_4 = 1;
    public static final int AI222_GAIN_16 = 2;
    public static final int AI222_GAIN_32 = 3;

    public static final int IOCTL222_SET_PARAMS = 3;

    /**
     * Keeps only the low five bits, so results fall in 0..31 and larger values wrap, e.g. 37 gives
     * 5.
     */
    public static int AI212_GETCHAN(int x) {
        return ((x) & 0x1F);
    }

    /**
     * Masks to three bits and shifts into bits 8-10: AI212_GAIN_64 (6) gives 0x600, while 9 wraps
     * to 1 and gives 0x100.
     */
    public static int AI212_GAIN(int x) {
        return ((x & 7) << 8);
    }

    /**
     * Maps AI222 codes to the AI212 code for the same gain: 1 (x4) to 2, 2 (x16) to 4, 3 (x32) to
     * 5. Zero and any other value give 0, which is AI212_GAIN_1.
     */
    public static int AI222_GAIN_XLAT(int x) {
        return ((x == 1)? 2 : ((x == 2)? 4: ((x == 3)? 5 : 0)));
    }

    /**
     * Each code packs two terminals of two bits each, with D=0, C=1, B=2 and A=3. The low pair is
     * the name's first letter and the high pair its second, e.g. A_C = 3 | (1 << 2) = 7.
     * Same-letter pairs (0, 5, 10, 15) have no constant.
     */
    public static final int AI222_MUX_C_D = 0x1;
    public static final int AI222_MUX_B_D = 0x2;
    public static final int AI222_MUX_A_D = 0x3;
    public static final int AI222_MUX_D_C = 0x4;
    public static final int AI222_MUX_B_C = 0x6;
    public static final int AI222_MUX_A_C = 0x7;
    public static final int AI222_MUX_D_B = 0x8;
    public static final int AI222_MUX_C_B = 0x9;
    public static final int AI222_MUX_A_B = 0xB;
    public static final int AI222_MUX_D_A = 0xC;
    public static final int AI222_MUX_C_A = 0xD;
    public static final int AI222_MUX_B_A = 0xE;

    /**
     * Zero becomes 8 before the four-bit mask and the shift to bits 11-14. So AI222_MUX(0) equals
     * AI222_MUX(AI222_MUX_D_B), 0x4000, while AI222_MUX_C_D gives 0x800.
     */
    public static int AI222_MUX(int x) {
        return (((x == 0)? 8 : x) & 0x0F) << 11;
    }

    public static final int AI222_EXC_OFF = 0xCC;
    public static final int AI222_EXC_A_B_ON = 0x32;
    public static final int AI222_EXC_B_ON = 0xC2;
    public static final int AI222_EXC_C_ON = 0xC1;
    /**
     * Current settings run 8 through 15. AI222_IMAG_INDEX subtracts AI222_IMAG (8) to give 0..7,
     * e.g. IMAG_1500U gives 7, and inputs below 8 go negative.
     */
    public static final int AI222_IMAG_OFF = 8;
    public static final int AI222_IMAG_50U = 9;
    public static final int AI222_IMAG_100U = 10;
    public static final int AI222_IMAG_250U = 11;
    public static final int AI222_IMAG_500U = 12;
    public static final int AI222_IMAG_750U = 13;
    public static final int AI222_IMAG_1000U = 14;
    public static final int AI222_IMAG_1500U = 15;
    public static final int AI222_IMAG = 8;

    public static int AI222_IMAG_INDEX(int x) {
        return ((x) - AI222_IMAG);
    }

    public static final int AI222_VREF_ON_REF0 = (2 << 4);
    public static final int AI222_VREF_ON_ONBD_SEL = (3 << 4);

    /* RTD defaults */
    public static final int AI222_RTD_2_WIRE_40K = 0x400002;
    /**
     * In every RTD default the lowest hex digit equals the wire count in its name: 2, 3 or 4.
     */
    public static final int AI222_RTD_3_WIRE_40K = 0x400003;
    public static final int AI222_RTD_4_WIRE_40K = 0x400004;
    public static final int AI222_RTD_2_WIRE_5K = 0x50002;
    public static final int AI222_RTD_3_WIRE_5K = 0x50003;
    public static final int AI222_RTD_4_WIRE_5K = 0x50004;
    public static final int AI222_RTD_2_WIRE_1_25K = 0x12502;
    public static final int AI222_RTD_3_WIRE_1_25K = 0x12503;
    public static final int AI222_RTD_4_WIRE_1_25K = 0x12504;
    public static final int AI222_RTD_2_WIRE_312 = 0x3122;
    public static final int AI222_RTD_3_WIRE_312 = 0x3123;
    public static final int AI222_RTD_4_WIRE_312 = 0x3124;
    public static final int AI222_RTD_2_WIRE_156 = 0x1562;
    public static final int AI222_RTD_3_WIRE_156 = 0x1563;
    public static final int AI222_RTD_4_WIRE_156 = 0x1564;

    public static final double AI222_FULL_SCALE = 16777215;

    public static final double AI222_DEFAULT_RREF_CAL = 4990;
    public static final double AI222_DEFAULT_VREF_CAL = 2.048;
}
