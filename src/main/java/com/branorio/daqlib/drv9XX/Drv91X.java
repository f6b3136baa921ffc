/*
 * Collects the fixed numbers the 91X-family code works with: channel counts and indices per model,
 * ADC status bits, configuration and power bit patterns, and the span, step, offset and scaler
 * values that turn ADC counts into physical units. CalSet91X reads its status bits, channel
 * indices and conversion constants from here, and falls back to PC91X_T_SLOPE as its temperature
 * slope. All members are static final ints or doubles set from constant expressions, so the
 * channel indices are compile-time constants that can serve as switch case labels.
 */
package com.branorio.daqlib.drv9XX;

public class Drv91X
{
    public final static int PC_91x_OCHAN = 2;

    //Input channel counts
    public final static int PC_91x_ICHAN = 5;
    public final static int PC_921_ICHAN = 5;
    /**
     * Model 926 has one input fewer, so CalSet91X returns 0.0 for its fifth channel slot.
     */
    public final static int PC_926_ICHAN = 4;

    //General definitions
    public final static int PC_91x_CL_MASK = 0x07;

    //Config AO definitions
    public final static int PC_91X_CFG_EJIO = 0x80000000;
    /**
     * DCEN1 to DCEN3 occupy bits 28 to 30, the same bits the per-model power definitions below are
     * built from.
     */
    public final static int PC_91X_CFG_DCEN3 = 0x40000000;
    public final static int PC_91X_CFG_DCEN2 = 0x20000000;
    public final static int PC_91X_CFG_DCEN1 = 0x10000000;
    public final static int PC_91X_CFG_AUTO = 0x08000000;

    //hardware-specific constants
    public final static double PC91X_AI_SPAN = 2.5;
    /**
     * Half the span, 1.25, is subtracted after multiplying by the step, so mid-scale counts map
     * near zero.
     */
    public final static double PC91X_OFFSET = (PC91X_AI_SPAN / 2);
    public final static double PC91X_STEP = 3.8147554741741054e-05;
    public final static double PC91X_V_SCALER = 42.667;
    public final static double PC91X_I_SCALER_TH = 200.00;
    public final static double PC91X_I_SCALER_INT = 61.5;
    public final static double PC91X_I_SCALER_EXT = 83.5;
    public final static double PC91X_T_SLOPE = 2.45;
    public final static double PC91X_T_OFFSET = 273.0;
    public final static int PC91X_DEF_OFFSET_CAL = 0;
    public final static int PC91X_MAX_OFFSET_CAL_DEV = 0;
    /**
     * Default and maximum deviation match the gain window written out in CalSet91X: 32768 - 3277 =
     * 29491 and 32768 + 3277 = 36045.
     */
    public final static int PC91X_DEF_GAIN_CAL = 32768;
    public final static int PC91X_MAX_GAIN_CAL_DEV = 3277;
    public final static int PC91X_MIN_ADC_WAIT = 160;

    //ADC status bit definitions
    public final static int PC91X_ADC_EOC = 0x40000;
    /**
     * EOC and SIG lie above the 16-bit sample, while MSB is bit 15 inside it; rawToDouble accepts
     * a word only when EOC is clear and SIG and MSB differ.
     */
    public final static int PC91X_ADC_SIG = 0x10000;
    public final static int PC91X_ADC_MSB = 0x08000;

    //power configuration constants
    public final static int PC_91X_POWER_OFF = (0);

    //Model 911 power definitions
    public final static int PC_911_P5_N5_12W = (1 << 29);    //Power config = 0x20000000
    /**
     * Each power value is a combination of the DCEN bits; for example 5 << 28 = 0x50000000 = DCEN3
     * | DCEN1.
     */
    public final static int PC_911_P10_N10_24W = (5 << 28);    //Power config = 0x50000000
    public final static int PC_911_P15_N15_36W = (7 << 28);    //Power config = 0x70000000
    public final static int PC_911_P15_N5_24W = (3 << 28);    //Power config = 0x30000000
    public final static int PC_911_P5_N15_24W = (6 << 28);    //Power config = 0x60000000

    //Model 912 power definitions
    public final static int PC_912_P12_20W = (1 << 28);    //Power config = 0x10000000
    public final static int PC_912_P24_40W = (5 << 28);    //Power config = 0x50000000

    //Model 913 power definitions
    public final static int PC_913_P15_N15_12W = (1 << 29);    //Power config = 0x20000000
    public final static int PC_913_P30_N30_24W = (5 << 28);    //Power config = 0x50000000
    public final static int PC_913_P45_N45_36W = (7 << 28);    //Power config = 0x70000000
    public final static int PC_913_P45_N15_24W = (3 << 28);    //Power config = 0x30000000
    public final static int PC_913_P15_N45_24W = (6 << 28);    //Power config = 0x60000000

    //Model 91x Input channels definitions
    public final static int PC91X_CH_EXT_V = 0;
    /**
     * These indices are the case labels in CalSet91X.rawToDouble for models 911 to 913.
     */
    public final static int PC91X_CH_INPUT_I = 1;
    public final static int PC91X_CH_INT_V = 2;
    public final static int PC91X_CH_DCDC_INPUT_V = 3;
    public final static int PC91X_CH_THERM = 4;

    //Model 921 Input channels definitions
    public final static int PC921_CH_HOLD_V = 0;
    public final static int PC921_CH_INPUT_I = 1;
    public final static int PC921_CH_INT_V = 2;
    public final static int PC921_CH_3_3_V = 3;
    public final static int PC921_CH_THERM = 4;

    //Model 926 Input channels definitions
    public final static int PC926_CH_V24 = 0;
    public final static int PC926_CH_24V = 1;
    public final static int PC926_CH_100V = 2;
    public final static int PC926_CH_THERM = 3;

    //special extra status
    public final static int PC91X_STS_JMAIN_ON = 0x04;
    public final static int PC91X_STS_JIO_ON = 0x02;
    public final static int PC91X_STS_JIO = 0x01;

    //cfg_ao0 power source values
    public final static int PC_91X_INTERNAL_POWER = 0x00000000;
    public final static int PC_91X_EXT_JIO_POWER = 0x80000000;
    /**
     * Equals PC_91X_CFG_EJIO | PC_91X_CFG_AUTO; as an int literal, 0x80000000 and this value are
     * negative.
     */
    public final static int PC_91X_EXT_JIO_AUTOSWITCH = 0x88000000;

    //different conversion data for AIs
    public final static double PC921_V_SCALER_02 = 42.667;
    public final static double PC921_V_SCALER_3 = 5.167;
    /**
     * Negative, so the 921 current result has the opposite sign of the step-and-offset value it
     * scales.
     */
    public final static double PC921_I_SCALER_1 = -235.0;
    public final static double PC926_V_SCALER_02 = 42.667;
    public final static double PC926_V_SCALER_3 = 106.240;

    //hardware-specific constants
    public final static double PC926_AI_SPAN = 2.5;
    /**
     * The 926 set repeats the 91X span, offset and step values but is referenced separately in the
     * 926 branch of CalSet91X.
     */
    public final static double PC926_OFFSET = (PC926_AI_SPAN / 2);
    public final static double PC926_STEP = 3.8147554741741054e-05;
    public final static double PC926_GND_SCALER = 42.667;
    public final static double PC926_V24_SCALER = 42.667;
    public final static double PC926_24V_SCALER = 42.667;
    public final static double PC926_100V_SCALER = 204.5;
    /**
     * The 926 thermistor branch always uses this fixed slope rather than the calibrated one.
     */
    public final static double PC926_T_SLOPE = 2.45;
    public final static double PC926_T_OFFSET = 273.0;

    /**
     * Private so the constants are reached only through the class name.
     */
    private Drv91X()
    {
    }
}
