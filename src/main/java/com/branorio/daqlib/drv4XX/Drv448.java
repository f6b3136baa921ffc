package com.branorio.daqlib.drv4XX;

/**
 * Constants only; the private constructor blocks instances.
 */
public class Drv448
{

    public static final int DIO448_PORTS = 2;
    public static final double DIO448_RANGE = 45.0;
    /**
     * Matches DIO448_RANGE / 65536, since 45.0 / 65536 = 0.00068664...
     */
    public static final double DIO448_STEP = 0.000686646;
    public static final int DIO448_CALDACS = 4;
    public static final int DIO448_MIN_UVCNT = 600; // min amount of uV for each 1.0V above 25C
    public static final int DIO448_MAX_UVCNT = 800; // max amount of uV for each 1.0V above 25C
    public static final int DIO448_MAX_OFFSET = 250; // in millivolts
    public static final double DIO448_MAX_HYST = 30.0; // max temperature hysteresis
    // Ioctl commands
    public static final int IOCTL448_SET_LEVELS = 6;
    public static final int IOCTL448_SET_DBREGS = 7;
    /*
     Special channels for reference calculations
     */
    public static final int CHAN448_PWR0 = 48;
    public static final int CHAN448_PWR1 = 49;
    public static final int CHAN448_GNDPIN = 50;
    public static final int CHAN448_VREF25 = 51;
    public static final int CHAN448_STATUS = 52;
    public static final int CHAN448_TCJC = 88;
    public static final int CHAN448_GNDPINDI = 89;
    public static final int CHAN448_VREF25DI = 90;
    public static final int CHAN448_GNDDI = 91;

    private Drv448()
    {
    }
}
