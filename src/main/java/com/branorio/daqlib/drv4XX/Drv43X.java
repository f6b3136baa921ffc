/*
 * Constants only, with no instances because of the private constructor. They hold channel count,
 * symmetric current and voltage limits, raw ranges for 16-bit and 24-bit values, and the parameter
 * and PWM codes passed to the set and get calls named in the comments.
 */
package com.branorio.daqlib.drv4XX;

public class Drv43X
{

    public static final int DIO43X_CHAN = 32;
    public static final double L43X_MAXCURRENT = 2.0;
    public static final double L43X_MINCURRENT = -2.0;
    public static final double L43X_MAXVOLTAGE = 63.75;
    public static final double L43X_MINVOLTAGE = -63.75;
    /**
     * 0xFFFF is 65535 and 0xFFFFFF is 16777215, the largest unsigned 16-bit and 24-bit values,
     * both sharing the minimum of zero.
     */
    public static final int L43X_MAXRAW_16BIT = 0xFFFF;
    public static final int L43X_MAXRAW_24BIT = 0xFFFFFF;
    public static final int L43X_MINRAW = 0;
    // DIO43x_SetParam() param codes
    public static final int SETPARAM_SET = 0;
    public static final int SETPARAM_PWM = 1;
    // DIO43x_GetParam() param codes
    public static final int GETPARAM_GET = 0;
    public static final int GETPARAM_PWM = 1;
    // DIO43x_SetParam(PWM) param codes
    public static final int PWM_DISABLED = 0;
    public static final int PWM_SOFTSTART = 1;
    public static final int PWM_SOFTSTOP = 2;
    /**
     * Numerically equal to PWM_SOFTSTART | PWM_SOFTSTOP.
     */
    public static final int PWM_SOFTBOTH = 3;
    public static final int PWM_MODE = 4;

    private Drv43X()
    {
    }
}
