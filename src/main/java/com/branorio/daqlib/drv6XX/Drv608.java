package com.branorio.daqlib.drv6XX;

/**
 * Содержит константы для драйвера модулей C6XX:608
 */

public class Drv608 {
    // Number of channels and of channel pairs:
    public static final int VR608_CHANS = 8;
    /**
     * 8 >> 1 = 4 pairs, and the value follows VR608_CHANS if that changes.
     */
    public static final int VR608_CHAN_PAIRS = (VR608_CHANS >> 1);
    // Constant from internal frequency to timer reload value conversion:
    public static final int VR608_BASE = 66000000;
    // Channel reprogramming list size:
    public static final int VR608_LISTSZ = 350; // 7*(50)
    // Maximal supported clock rate:
    public static final int VR608_MAXCLFRQ = 500000;
    // Maximal supported aggregate FIFO data rate:
    public static final int VR608_MAXFIFORATE = 50000;
    // FIFO size:
    public static final int VR608_FIFOSZ = 512;

    // Channel tasks mask (what can be done with the channel)
    public static final int VR608_CHNLTYPE_MASK = 0xF0;
    // Channel count mask (depends on task type)
    public static final int VR608_CHNLNUM_MASK = 0x07;

    // ADC parameters:
    public static final double VR608_ADC_SPAN = 10.0;
    /**
     * 10.0 / 2.0 = 5.0, so VR608_CVTADC yields -5.0 up to just under +5.0.
     */
    public static final double VR608_ADC_OFFS = VR608_ADC_SPAN / 2.0;
    public static final int VR608_ADC_MAX = 0xFFFF;
    public static final int VR608_ADC_DEFRATE = 10000;
    public static final double VR608_ADC_MULT = 1.1;
    // DAC parameters:
    public static final double VR608_DAC_SPAN = 5.0;
    public static final double VR608_DAC_OFFS = 0.0;
    public static final int VR608_DAC_MAX = 0xFFFF;
    // Default signal edge threshold:
    public static final double VR608_ADC_DEFTRSHLD = 1.0;
    // Default time base rate range
    public static final double VR608_TBR_DEFRATE = 10.0;

    // Channels request mask (each request involves veconst rapid runtime
    // reinitialization of this particular capture)
    public static final int VR608_CHNLRQ_MASK = 0xF0,
            // Get time stamp and position
            VR608_CHNLRQ_STATUS = 0x10,
            // Get time stamp only
            VR608_CHNLRQ_TSTAMP = 0x20,
            // Timer read request in poll mode
            VR608_CHNLRQ_ADC_RD = 0x40;
    // Veconst rapid runtime commands:

    public static final int IOCTL608_START = 10;        // Start of capture mode
    public static final int IOCTL608_STOP = 11;         // Stop of capture mode
    // Read data from main FIFO ('VR608_FIFO_INFO' structure should be provided)
    public static final int IOCTL608_READ_FIFO = 12;
    // Read data from ADC FIFO ('VR608_ADC_INFO' structure should be given)
    public static final int IOCTL608_READ_ADC_FIFO = 13;
    // Read status (on-chip slots only) ('VR608_SLOTSTS' structure should be provided)
    public static final int IOCTL608_READ_ADC_STS = 14;

    public static final int IOCTL608_GET_REG = 3;

    public static final int IOCTL608_GETCHNL_CFG = 8;

    // Regular runtime commands:
    public static final int IOCTL608_SETCHNL_CFG = 1;
    // Write/Read channel controller 8-bit register
    public static final int IOCTL608_SET_REG = 2;
    public static final int IOCTL608_CTR_EN = 4;
    public static final int IOCTL608_CTR_DIS = 5;
    // Global channel controller enable/disable
    public static final int IOCTL608_ENALL = 6;
    public static final int IOCTL608_DISALL = 7;

    // Instantaneous channel X counter clear
    public static final int IOCTL608_CTR_CLR = 10;
    // Set FIFO watermark level ('VR608_FIFO_WM' structure should be provided)
    public static final int IOCTL608_SET_WM = 11;

    // PARAMETERS AND BITFIELDS DEFINITIONS:

    // ZERO CROSSINGS DETECTION MODE:

    // Fixed threshold of 2 volts absolute value:
    public static final int VR608_ZC_FIXED = 0;
    // Dynamic threshold, On-Chip pre-amplifier:
    public static final int VR608_ZC_ONCHIP = 0x0001;
    // Same but moved to RTM, Logic level:
    public static final int VR608_ZC_LOGIC = 0x0002;

    // APERTURE DETECTION MODE:

    // Use programmable aperture filter threshold value:
    public static final int VR608_APT_ONCHIP = 0;
    // EE LEVEL:
    public static final int VR608_APT_FIXED = 0x0010;
    /**
     * The ZC bits 0x0003 and APT bits 0x0030 together make VR608_FRONTEND_MASK 0x0033. ZC_FIXED
     * and APT_ONCHIP are 0, so they mean the other bits of their field are clear and must be
     * tested after masking, not by a nonzero check.
     */
    public static final int VR608_APT_LOGIC = 0x0020;

    // Clear frontend bitfields:
    public static final int VR608_FRONTEND_MASK = 0x0033;

    // CHANNEL CONFIGURATION FLAGS:

    // CHANNEL MODE:
    // Counter-based operation:
    public static final int VR608_MODE_COUNTER = 0;
    // Pulse decode mode:
    public static final int VR608_MODE_DECODER = 0x0001;

    // FIFO MODE:
    // Only counter value:
    public static final int VR608_FIFO_POS = 0x0010;
    // Time stamp:
    public static final int VR608_FIFO_TS = 0x0080;

    // DECODER MODE COMMANDS:
    // Time mode decoder:
    public static final int VR608_MODE_TIMED = 0;
    // N-pulse decoder mode:
    public static final int VR608_MODE_NPULSE = 0x0100;
    // Zero-pulse decoder mode:
    public static final int VR608_MODE_ZPULSE = 0x0200;

    // Channel valid bit:
    public static final int VR608_MODE_CH_VALID = 0x40000000;
    // Complete mask of possibly packaged mode flags:
    public static final int VR608_MODE_PRM_MASK = 0x40000391;
    // Complete mask of possibly packaged counter mode flags:
    public static final int VR608_MODE_CTR_MASK = 0x0F00;

    // EXTENDED VR608_CHANNEL CONFIGURATION FLAGS:
    // Time Base Reference parameter set
    public static final int VR608_EXTFLG_TBR_PS = 0x80000000;
    // Aperture Filter threshold value is provided
    public static final int VR608_EXTFLG_APT_TH = 0x20000000;
    // ZC Level is provided
    public static final int VR608_EXTFLG_ZC_LEVEL = 0x10000000;
    // Aperture Filter division value specified
    public static final int VR608_EXTFLG_APT_DIV = 0x08000000;
    // Parameter packet specifying Filter, ZC mode, etc
    public static final int VR608_EXTFLG_PARAM = 0x04000000;
    // Moving Average extension specified
    public static final int VR608_EXTFLG_MV_AVG = 0x02000000;
    // SYNC-IN extension specified
    public static final int VR608_EXTFLG_SYNC_IN = 0x01000000;
    // SYNC-OUT extension specified
    public static final int VR608_EXTFLG_SYNC_OUT = 0x00800000;
    // DataOut FIFO-loading
    public static final int VR608_EXTFLG_D_OUT = 0x00400000;
    // Analog Input Rate setting
    public static final int VR608_EXTFLG_AIN_RATE = 0x00200000;

    // Clear channel
    public static final int VR608_EXTFLG_CLEAR = 0x00000001;
    // Number of FIFO entries, needed for the particular revlock mode:
    public static final int VR608_FIFO_ENTRIES_TBR = 3;
    public static final int VR608_FIFO_ENTRIES_NPULSE = 2;
    public static final int VR608_FIFO_ENTRIES_ZPULSE = 3;
    public static final int VR608_FIFO_ENTRIES_DECOD = 1;

    // Moving average extension size (tap number)
    public static final int VR608_MV_DFLT = 1;

    // Timestamp depth
    public static final int VR608_TS_DFLT = 2;

    // GPIO pins control options:
    public static final int VR608_GPIOR_WRITE = 0x101;// Write pins (out and dir)
    public static final int VR608_GPIOR_READ = 0x102; // Read pins (in)

    // GPIO DIO pins control options:
    public static final int CT608_GPIO_DIO_DRN0 = 6;
    // FPDP module UCT0 (external clock input) pin number
    public static final int CT608_GPIO_DIO_UCT0 = 4;
    // Index IDX1 (external index 1) pin number
    public static final int CT608_GPIO_DIO_IDX1 = 3;
    // Index IDX0 (external index 0) pin number
    public static final int CT608_GPIO_DIO_IDX0 = 2;
    // Veconst rapid module VR1 (TRIG1 ) pin number
    public static final int CT608_GPIO_DIO_VR1 = 1;
    // Veconst rapid module VR0 (TRIG0) pin number
    public static final int CT608_GPIO_DIO_VR0 = 0;


    /**
     * Keeps the low 4 bits of x and moves them to bits 4..7, e.g. 0x13 gives 0x30.
     */
    public static int VR608_LCR_SYNCCHS(int x) {
        return (x & 0x0F) << 4;
    }

    /**
     * There is no mask, so x above 0xF spills into higher bits or past bit 31. DIO3(0x8) =
     * 0x80000000, which is negative as an int.
     */
    public static int CT608_GPIO_DIO3(int x) {
        return (x << 28);
    }

    /**
     * DIO2, DIO1 and DIO0 place x unmasked at bits 24, 20 and 16, e.g. DIO1(0x3) = 0x00300000.
     */
    public static int CT608_GPIO_DIO2(int x) {
        return (x << 24);
    }

    public static int CT608_GPIO_DIO1(int x) {
        return (x << 20);
    }

    public static int CT608_GPIO_DIO0(int x) {
        return x << 16;
    }

    /**
     * Moves the low 4 bits to bits 8..11, e.g. 0x5 gives 0x500.
     */
    public static int CT608_GPIO_DOUTEN(int x) {
        return (x & 0x0F) << 8;    // Direction settings
    }

    public static int CT608_GPIO_DOUTVAL(int x) {
        return x & 0x0F;
    }

    /**
     * Reads bits 16..19. The mask also drops the sign bits that >> copies in when x is negative.
     */
    public static int CT608_GPIP_DIRN(int x) {
        return (x >> 16) & 0x0F;
    }

    /**
     * Reads bits 8..11, e.g. 0x0A00 gives 0xA.
     */
    public static int CT608_GPIP_DOUT(int x) {
        return (x >> 8) & 0x0F;
    }

    public static int CT608_GPIP_IN(int x) {
        return (x & 0x0F) >> 0;
    }

    /**
     * The mask clears the two low bits and everything above bit 15. SPAN is a double, so the
     * product is a double before the division and nothing is truncated. Code 0 gives -5.0, 0x8000
     * gives about +0.0000763, and 0xFFFF becomes 0xFFFC, giving about +4.99954.
     */
    public static double VR608_CVTADC(int cd) {
        return VR608_ADC_SPAN * (cd & 0xFFFC) / VR608_ADC_MAX - VR608_ADC_OFFS;
    }

    /**
     * The shift runs in int before widening to long, so this form works only up to bit 30. Bit 31
     * and above need a 1L operand.
     */
    public static final long VR608_AIN_STS_ZLHB = (1 << 20);
    public static final long VR608_AIN_STS_ZHLB = (1 << 19);
    public static final long VR608_AIN_STS_ZLHA = (1 << 18);
    public static final long VR608_AIN_STS_ZHLA = (1 << 17);
    public static final long VR608_AIN_STS_ABD = (1 << 16);


}
