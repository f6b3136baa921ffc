/*
 * Constants only: a symmetric ±2.0 current range and a raw range from 0 to the largest unsigned
 * 24-bit value.
 */
package com.branorio.daqlib.drv4XX;

public class Drv416
{

    public static final int DIO416_CHAN = 16;
    public static final double L416_MAXCURRENT = 2.0;
    public static final double L416_MINCURRENT = -2.0;
    public static final int L416_MAXRAW = 0xFFFFFF;
    public static final int L416_MINRAW = 0;

    private Drv416()
    {
    }
}
