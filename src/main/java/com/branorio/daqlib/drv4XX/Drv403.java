/*
 * Six single-bit masks on consecutive bits 23 to 28, which can be combined with OR; the private
 * constructor blocks instances.
 */
package com.branorio.daqlib.drv4XX;

public class Drv403
{

    public static final int DIO403_ENPORT0 = 0x800000;
    public static final int DIO403_ENPORT1 = 0x1000000;
    public static final int DIO403_ENPORT2 = 0x2000000;
    public static final int DIO403_ENPORT3 = 0x4000000;
    public static final int DIO403_ENPORT4 = 0x8000000;
    public static final int DIO403_ENPORT5 = 0x10000000;

    private Drv403()
    {
    }
}
