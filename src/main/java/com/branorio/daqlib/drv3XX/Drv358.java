package com.branorio.daqlib.drv3XX;

/**
 * Container class with consts used in the cal of the Drv358 driver
 */
public class Drv358
{
    // AO[358] constants
    public static final int AO358_CHAN = 8;
    
    public static final int AO358_ADC_CHAN_CHAN = 5;

    public static final int AO358_EE_CHK_STS = 1;    //  read EEprom status query
    public static final int AO358_EE_RD_ID_ADDR = 33;
    public static final int AO358_EE_RD = 34;
    public static final int AO358_EE_WR_OPEN = 49;
    public static final int AO358_EE_ERASE = 50;
    public static final int AO358_EE_WR = 51;
    public static final int AO358_EE_WR_CLOSE = 52;
    public static final int AO358_EE_ERASE_SECTOR = 53;

    /**
     * A single EEPROM read may ask for up to 1024, four times the write limit of 256 below.
     */
    public static final int AO358_EE_RD_MAX_LEN = 1024;

    public static final int AO358_EE_WR_MAX_LEN = 256;

    // Cal constants
    public static final int IOCTL358_RW_XEEPROM = 0x0F; //  handles external eeprom requests
    
    
    // Driver-specific ioctl values
    public static final int IOCTL358_WRITEWF = 0x0A;
    public static final int IOCTL358_CTRLWF = 0x0B;

    
    // AO[358] constants
    /**
     * Limits of the R4 resistor value (ohms).
     */
    public static final double AO358_R4_MIN_350 = 344.75;       // 350 ohms - 1.5% tolerance
    /**
     * 350 ohms times 1.5% is 5.25 ohms, so the accepted R4 band is 344.75 to 355.25 ohms.
     */
    public static final double AO358_R4_MAX_350 = 355.25;       // 350 ohms + 1.5% tolerance
    public static final double AO358_AO_SPAN_350 = 10.5;        // AO[358] voltage span (350 ohms)

    /**
     * Private constructor: the class only carries constants and is never instantiated.
     */
    private Drv358()
    {
    
    }
}
