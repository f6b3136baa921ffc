/*
 * Defines the flag values, request codes and bit-packing helpers for an IRIG/GPS time-code driver:
 * input and output modes, output source selectors, tracking sources, GPS access bits and the
 * selectors for mode, control, time, FIFO and status requests. The helpers come in d, b and r sets
 * for each time-code field. Each d method builds a control word with the section code in bits 8 to
 * 11, the BCD field code in bits 12 to 15 and the caller's value ORed into the low bits without
 * masking, so a value above 0xFF would run into the section nibble. The IS_ predicates test those
 * same nibbles to classify a word. Nothing is stored and the class cannot be instantiated.
 */
package com.branorio.daqlib.drv6XX;

// Definitions for com.branorio.daqlib.drv6XX.Drv650
public class Drv650
{
    /**
     * 20,000,000 Hz is 20 MHz.
     */
    public static final int CT650_CY22150_BASE          = 20000000;     //<< Base PLL frequency (Hz)
    public static final int CT650_IN_ENABLED            = 1;
    public static final int CT650_IN_DISABLED           = 0;
    public static final int CT650_IN_EXT10MHZ           = 256;          //<< Input 10MHz
    public static final int CT650_IN_1PPS_OBE           = 32;           //<< Input 1PPS - obsolete
    public static final int CT650_IN_P0_ONLY            = 16;           //<< Input 100MHz on IP0 only
    public static final int CT650_IN_IDLE_EN            = 8;            //<< Input Idle possible (loop inactive when no input)
    public static final int CT650_IN_DICON_TDTK         = 4;            //<< Input DC-converted (instead of TTL)
    /**
     * The M2 codes 0x20 to 0x2C and the NRZ codes 0x10 to 0x1C step by 4. Bit 2 selects the (1)
     * variant and bit 3 selects IO over RF; for example 0x2C = 0x20 | 0x08 | 0x04 is M2 IO (1).
     */
    public static final int CT650_IN_AM                 = (0x30);       //<< Input AM
    public static final int CT650_IN_M2_RF0             = (0x20);       //<< Input M2 IRIG (0)
    public static final int CT650_IN_M2_RF1             = (0x24);       //<< Input M2 IRIG (1)
    public static final int CT650_IN_M2_IO0             = (0x28);       //<< Input M2 IRIG (0)
    public static final int CT650_IN_M2_IO1             = (0x2C);       //<< Input M2 IRIG (1)
    public static final int CT650_IN_NRZ_RF0            = (0x10);       //<< Input NRZ RF (0)
    public static final int CT650_IN_NRZ_RF1            = (0x14);       //<< Input NRZ RF (1)
    public static final int CT650_IN_NRZ_IO0            = (0x18);       //<< Input NRZ TT (0)
    public static final int CT650_IN_NRZ_IO1            = (0x1C);       //<< Input NRZ TT (1)
    /**
     * Same value as CT650_IN_ENABLED (1), so the two cannot be told apart in a mode word.
     */
    public static final int CT650_IN_GPS                = CT650_IN_ENABLED; //<< Input 1 PPS from GPS

    public static final int CT650_OUT_DISABLED           = 0;
    public static final int CT650_OUT_ENABLED            = 1;
    /**
     * The output mode flags are single bits (1, 2 and 4) above DISABLED, which is 0.
     */
    public static final int CT650_OUT_ONVALID            = 2;           //<< Output valid only when synchronized
    public static final int CT650_OUT_EXTSYNCRQ          = 4;           //<< Output waits for next external 1PPS edge

    /**
     * Source selectors run from 0 to 31, so any one of them fits in five bits.
     */
    public static final int CT650_OUT_CFG_AM_NRZ         = 31;         //<< Multiplexed AM + NRZ
    public static final int CT650_OUT_CFG_GPS_FIXV       = 30;
    public static final int CT650_OUT_CFG_GPS_ANSH       = 29;
    public static final int CT650_OUT_CFG_GPS_ANOK       = 28;
    public static final int CT650_OUT_CFG_GPS_TXD1       = 27;
    public static final int CT650_OUT_CFG_GPS_TXD0       = 26;
    public static final int CT650_OUT_CFG_MII_CR         = 25;
    public static final int CT650_OUT_CFG_MII_NRZ        = 24;
    public static final int CT650_OUT_CFG_EVENT3         = 23;
    public static final int CT650_OUT_CFG_EVENT2         = 22;
    public static final int CT650_OUT_CFG_EVENT1         = 21;
    public static final int CT650_OUT_CFG_EVENT0         = 20;
    public static final int CT650_OUT_CFG_SRC_SYNC3      = 19;
    public static final int CT650_OUT_CFG_SRC_SYNC2      = 18;
    public static final int CT650_OUT_CFG_SRC_SYNC1      = 17;
    public static final int CT650_OUT_CFG_SRC_SYNC0      = 16;
    public static final int CT650_OUT_CFG_CR_OUT         = 15;          //<< Output 5MHz carrier remote (internal only)
    public static final int CT650_OUT_CFG_SRC_CR         = 14;          //<< Input 5MHz carrier remote (on clock input)
    public static final int CT650_OUT_CFG_SRC_10MHZ      = 13;          //<< Input 10 MHz SMA
    public static final int CT650_OUT_CFG_SRC_5MHZ       = 12;
    public static final int CT650_OUT_CFG_SRC_1MHZ       = 11;
    public static final int CT650_OUT_CFG_SRC_NRZS       = 10;
    public static final int CT650_OUT_CFG_SRC_MII        = 9;
    public static final int CT650_OUT_CFG_SRC_NRZ        = 8;
    public static final int CT650_OUT_CFG_SRC_1GPS       = 7;
    public static final int CT650_OUT_CFG_SRC_1PPH       = 6;
    public static final int CT650_OUT_CFG_SRC_1PPM       = 5;
    public static final int CT650_OUT_CFG_SRC_1PPS       = 4;
    public static final int CT650_OUT_CFG_SRC_0_1S       = 3;
    public static final int CT650_OUT_CFG_SRC_0_01S      = 2;
    public static final int CT650_OUT_CFG_SRC_1          = 1;
    public static final int CT650_OUT_CFG_SRC_0          = 0;

    /** Wake value */
    public static final int CT650_VAL_NOP                = (0x00);
    /**
     * Besides NOP (0), the codes are 1, 2 and 4 to 7; no constant here uses 3.
     */
    public static final int CT650_VAL_CPYT               = (0x01);      //<< rollover on termination + 1
    public static final int CT650_VAL_CPYD               = (0x02);      //<< rollover on repeat -1
    public static final int CT650_VAL_01                 = (0x04);      //<< rollover on next 1 or 0
    public static final int CT650_VAL_P                  = (0x05);      //<< rollover on next 1 (1sec) or 0 (100ms)
    public static final int CT650_VAL_0                  = (0x06);      //<< rollover on next 0
    public static final int CT650_VAL_1                  = (0x07);      //<< rollover on next 1

    //** Formatting
    public static final int CT650_SECT_BCD               = (0x01);
    public static final int CT650_SECT_CF                = (0x02);      //<< Control function
    public static final int CT650_SECT_SBS               = (0x03);
    public static final int CT650_VAL_MAX                = (0x80);

    //-- BCD sections
    public static final int BCD_SEC100                   = (0x01);
    public static final int BCD_SEC10                    = (0x02);
    public static final int BCD_SEC                      = (0x03);
    public static final int BCD_MIN                      = (0x04);
    public static final int BCD_HOUR                     = (0x05);
    public static final int BCD_DAYS                     = (0x06);
    public static final int BCD_YEAR                     = (0x07);      //<< terminal of TimeCode
    public static final int BCD_SPEC_BIT                 = (0x00);      //<< Special no-section bit

    //-- Options for CT650_GPS_STATUS
    public static final int CT650_TKPPS_RFIN             = (0x0C);
    public static final int CT650_TKPPS_TIMECODE_SLOW    = (0x06);
    public static final int CT650_TKPPS_GPS              = (0x03);
    public static final int CT650_TKPPS_INTERNAL         = (0x02);
    public static final int CT650_TKPPS_TIMECODE         = (0x01);
    public static final int CT650_TKPPS_DISABLED         = (0x00);

    //-- Sub-flags for CT650_GPS_STATUS
    public static final int CT650_TKFLG_AUTOFOLLOW       = (0x2000);      //<< enable internal autopick of input clock
    public static final int CT650_TKFLG_USENOMINAL        = (0x10000);     //<< ignore input clock if invalid, and use nominal +/- DUT2000
    public static final int CT650_TKFLG_SUBPPS           = (0x4000);      //<< 1 pps valid information is available
    public static final int CT650_TKFLG_USESBS           = (0x40000);     //<< resolve ambiguity by SBS
    public static final int CT650_TKFLG_SEC_INVALID      = (0x80000);     //<< ignore seconds data when tracking
    public static final int CT650_TKFLG_MIN_INVALID      = (0x100000);    //<< ignore minutes data when tracking
    public static final int CT650_TKFLG_DAY_INVALID      = (0x200000);    //<< ignore days data when tracking

    //-- Additional polarities for CT650_OUT_TTL_40ns
    public static final int CT650_OUT_TTL3_40nS          = (0x80000000);
    public static final int CT650_OUT_TTL2_40nS          = (0x40000000);
    public static final int CT650_OUT_TTL1_40nS          = (0x20000000);
    public static final int CT650_OUT_TTL0_40nS          = (0x10000000);
    /**
     * The OR of the four per-output bits above: 0x8 + 0x4 + 0x2 + 0x1 gives the top nibble 0xF.
     */
    public static final int CT650_OUT_TTL_40nS           = (0xF0000000);

    //-- Additional options for CT650_SET_AMOUT
    public static final int CT650_OUT_DBG                = (0x2000000);
    public static final int CT650_OUT_RF1TERM            = (0x1000000);
    public static final int CT650_OUT_RF0TERM            = (0x800000);
    public static final int CT650_OUT_AMTERM             = (0x400000);
    public static final int CT650_OUT_TTLEN1             = (0x200000);
    public static final int CT650_OUT_TTLEN0             = (0x100000);
    public static final int CT650_OUT_SYNCEN3            = (0x8000000);
    public static final int CT650_OUT_SYNCEN2            = (0x4000000);
    public static final int CT650_OUT_SYNCEN1            = (0x2000000);
    public static final int CT650_OUT_SYNCEN0            = (0x1000000);

    //-- Parameters for CT650_SET_MODE
    public static final int IOCTL650_SETMODE             = (0x01);
    public static final int IOCTL650_SETINMODE           = (0x02);
    public static final int IOCTL650_SETOUTMODE          = (0x03);
    public static final int IOCTL650_TIME                = (0x04);

    public static final int IOCTL650_READ_FIFO           = (0x06);
    public static final int IOCTL650_WRITE_FIFO          = (0x07);
    public static final int IOCTL650_TRIGGER             = (0x08);
    public static final int IOCTL650_CONTROL             = (0x09);
    public static final int IOCTL650_START               = (0x0A);
    public static final int IOCTL650_SET_TTL             = (0x0B);
    public static final int IOCTL650_ADJUST              = (0x0C);
    public static final int IOCTL650_EVENTS              = (0x0D);
    public static final int IOCTL650_RESERVED_E          = (0x0E);

    public static final int IOCTL650_STATUS              = (0xF);

    //-- Parameters for CT650_CONTROL
    public static final int IOCTL650_RD_MSGDEC           = (0x1001);
    public static final int IOCTL650_RD_TREG             = (0x1002);
    public static final int IOCTL650_SET_PROP            = (0x01);
    public static final int IOCTL650_SET_AMOUT           = (0x02);
    public static final int IOCTL650_SET_LOCAL           = (0x03);
    public static final int IOCTL650_READ_REG            = (0x04);
    public static final int IOCTL650_WRITE_REG           = (0x05);
    public static final int IOCTL650_PROG_PLL            = (0x06);
    public static final int IOCTL650_SET_AMZC            = (0x07);

    public static final int IOCTL650_PROG_GPS            = (0x08);
    public static final int IOCTL650_TRACK_GPS           = (0x09);
    public static final int IOCTL650_SETTIME_GPS         = (0x0A);

    //-- Parameters for CT650_READ_TIME or CT650_SET_TIME
    public static final int IOCTL650_GETTM_SBS           = (0x1);
    public static final int IOCTL650_GETTM_ANSI          = (0x2);
    public static final int IOCTL650_GETTM_BCD           = (0x3);

    public static final int IOCTL650_SETTM_SBS           = (0x4);
    public static final int IOCTL650_SETTM_ANSI          = (0x5);
    public static final int IOCTL650_SETTM_BCD           = (0x6);

    //-- FIFO types
    public static final int IOCTL650_EVENT_FIFO         = (0x01);
    public static final int IOCTL650_GPS_FIFO           = (0x02);

    //-- Parameters for CT650_READ_STATUS
    public static final int IOCTL650_GPS_STATUS         = (0x01);
    public static final int IOCTL650_TK_STATUS          = (0x02);
    public static final int IOCTL650_TIN_STATUS         = (0x04);
    public static final int IOCTL650_TOUT_STATUS        = (0x08);

    public static final int IOCTL650_EVT_STS            = (0x100);

    /**
     * These two flags are declared long because EVT_EN is bit 32, which does not fit in an int.
     */
    public static final long IOCTL650_IRQ_EN            = (0x1);                //<< Configuration flag for CT650_CFGFLAGS
    public static final long IOCTL650_EVT_EN            = (0x100000000L);       //<< Configuration flag for CT650_CFGFLAGS

    //-- GPS control and access flags
    public static final int CT650_GPS_RST               = (0x08);
    public static final int CT650_GPS_PTP               = (0x04);
    public static final int CT650_GPS_COM1              = (0x02);
    public static final int CT650_GPS_ACC_GPSANTSHRT    = (0x200);
    public static final int CT650_GPS_ACC_GPSANTOK      = (0x100);
    public static final int CT650_GPS_ACC_GPSRXD1       = (0x80);
    public static final int CT650_GPS_ACC_GPSTXD1       = (0x40);
    public static final int CT650_GPS_ACC_GPSRXD0       = (0x20);
    public static final int CT650_GPS_ACC_GPSTXD0       = (0x10);
    public static final int CT650_GPS_ACC_GPSFIXV       = (0x08);
    public static final int CT650_GPS_ACC_GPSAPPLIED    = (0x40000);
    public static final int CT650_GPS_ACC_SATNUM        = (0x20000);
    public static final int CT650_GPS_ACC_ACTIVE        = (0x10000);

    /**
     * This is bit 31, so the int value is negative.
     */
    public static final int CT650_TTL_SYNCX             = (0x80000000);

    //-- Write the values in BCD format

    public static int BCD_NoP_d()
    {
        // Builds 0x0100: the BCD section with field nibble 0. IS_BCD accepts this word, but no
        // IS_BCD_ field predicate does.
        return ((CT650_SECT_BCD << 8) | BCD_SPEC_BIT );
    }

    public static int BCD_NoP_b()
    {
        return 0;
    }

    public static int BCD_NoP_r()
    {
        return 0;
    }

    public static int BCD_SEC100_d(int hundred)
    {
        // For example, BCD_SEC100_d(5) = 0x1000 | 0x0100 | 5 = 0x1105.
        return (BCD_SEC100 << 12 | CT650_SECT_BCD << 8 | hundred);
    }

    public static int BCD_SEC100_b(int hundred)
    {
        return hundred;
    }

    public static int BCD_SEC100_r(int hundred)
    {
        return 0;
    }

    public static boolean IS_BCD_SEC_100(int cntrl)
    {
        // Only bits 12 to 15 are compared and the section nibble is ignored, so 0x1105 matches,
        // and so would any other word with 1 in that nibble.
        return (cntrl & 0xF000) == (BCD_SEC100 << 12);
    }

    public static int BCD_SEC10_d(int tens)
    {
        return (BCD_SEC10 << 12 | CT650_SECT_BCD << 8 | tens);
    }

    public static int BCD_SEC10_b(int tens)
    {
        // Returns tens + 8, because BCD_SEC100_b(8) returns 8; for example, tens = 3 gives 11.
        return (tens + BCD_SEC100_b(8));
    }

    public static int BCD_SEC10_r(int tens)
    {
        return 0;
    }

    public static boolean IS_BCD_SEC_10(int cntrl)
    {
        return (cntrl & 0xF000) == (BCD_SEC10 << 12);
    }

    public static int BCD_SEC_d(int units)
    {
        // For example, BCD_SEC_d(9) = 0x3000 | 0x0100 | 9 = 0x3109.
        return (BCD_SEC << 12 | CT650_SECT_BCD << 8 | units);
    }

    public static int  BCD_SEC_b(int units)
    {
        return units;
    }
    public static int  BCD_SEC_r(int units)
    {
        // Returns 1 whatever the argument is; the argument is only there to match the other
        // helpers.
        return 1;
    }

    public static boolean IS_BCD_SEC(int cntrl)
    {
        return (cntrl & 0xF000) == (BCD_SEC << 12);
    }

    public static int BCD_MIN_d(int min)
    {
        return (BCD_MIN << 12 | CT650_SECT_BCD << 8 | min);
    }
    public static int BCD_MIN_b(int tens)
    {
        // Returns 8 + tens, through BCD_SEC_b(8); for example, tens = 4 gives 12.
        return (BCD_SEC_b(0x8) + tens);
    }
    public static int BCD_MIN_r(int min)
    {
        return 1;
    }
    public static boolean IS_BCD_MIN(int cntrl)
    {
        return (cntrl & 0xF000) == (BCD_MIN << 12);
    }

    public static int BCD_HOUR_d(int hour)
    {
        // The hour field gives 0x5100 | hour; for example, hour 0x23 gives 0x5123.
        return (BCD_HOUR << 12 | CT650_SECT_BCD << 8 | hour);
    }
    public static int BCD_HOUR_b(int hour)
    {
        return hour;
    }
    public static int BCD_HOUR_r(int hour)
    {
        // Returns the constant 2, whatever the argument is.
        return 2;
    }
    public static boolean IS_BCD_HOUR(int cntrl)
    {
        return (cntrl & 0xF000) == (BCD_HOUR << 12);
    }

    public static int BCD_DAYS_d(int days)
    {
        return (BCD_DAYS << 12 | CT650_SECT_BCD << 8 | days);
    }
    public static int BCD_DAYS_b(int days){
        return days;
    }
    public static int BCD_DAYS_r(int days){
        // Returns the constant 3, whatever the argument is.
        return 3;
    }
    public static boolean IS_BCD_DAYS(int cntrl)
    {
        return (cntrl & 0xF000) == (BCD_DAYS << 12);
    }

    public static int BCD_YEAR_d(int years)
    {
        // The year field gives 0x7100 | years. BCD_YEAR is 7, the highest field code.
        return (BCD_YEAR << 12 | CT650_SECT_BCD << 8 | years);
    }

    public static int BCD_YEAR_b(int years)
    {
        return years;
    }

    public static int BCD_YEAR_r(int years)
    {
        // Returns the constant 5, whatever the argument is.
        return 5;
    }

    public static boolean IS_BCD_YEAR(int cntrl)
    {
        return (cntrl & 0xF000) == (BCD_YEAR << 12);
    }

    //-- BCD Sub-sections
    public static int BCD_LEAPYR_d()
    {
        // Returns 0x0100, the same word that BCD_NoP_d returns. The two sets differ only in their
        // b and r results: 8 and 2 here, against 0 and 0.
        return (CT650_SECT_BCD << 8);
    }
    public static int BCD_LEAPYR_b()
    {
        // Returns 8, passed through BCD_YEAR_b.
        return (BCD_YEAR_b(8));
    }
    public static int BCD_LEAPYR_r()
    {
        return 2;
    }

    public static int BCD_DLFLAG_d()
    {
        // Returns 0x0101: the BCD section, field nibble 0 and low bits 1.
        return (CT650_SECT_BCD << 8 | 0x01);
    }

    public static int BCD_DLFLAG_b()
    {
        // Returns 9, passed through BCD_YEAR_b.
        return (BCD_YEAR_b(9));
    }

    public static int BCD_DLFLAG_r()
    {
        return 2;
    }

    //-- Write the values in SBS format
    public static int SBS_SEC_d(int units)
    {
        // The SBS section adds no field nibble: the result is 0x0300 | units, so units = 7 gives
        // 0x0307.
        return (CT650_SECT_SBS << 8 | units);
    }

    public static int SBS_SEC_b(int units)
    {
        // Clamps the value at 15: units = 20 gives 15, and units = 7 stays 7.
        return units > 15 ? 15 : units;
    }

    public static int SBS_SEC_r(int units)
    {
        // Chooses by the same threshold as SBS_SEC_b: units = 20 gives 2, while units = 15 or less
        // gives 4.
        return units > 15 ? 2 : 4;
    }

    //-- Special controls for CT650_WAKE_REG and CT650_AM_HEADER
    public static int CF_BITS_d(int events)
    {
        // The control-function section gives 0x0200 | events.
        return (CT650_SECT_CF << 8 | events);
    }

    public static int CF_NoP_d()
    {
        return (CT650_SECT_CF << 8);
    }

    public static int CF_NoP_b()
    {
        return 0;
    }

    public static int CF_NoP_r()
    {
        return 0;
    }

    public static boolean IS_CF(int cntrl)
    {
        // Only bits 8 to 11 are compared, so the field nibble has no effect; 0x3200 counts as CF.
        return (cntrl & 0xF00) == (CT650_SECT_CF << 8);
    }

    public static int SBS_NoP_d()
    {
        return (CT650_SECT_SBS << 8);
    }

    public static int SBS_NoP_b()
    {
        return 0;
    }

    public static int SBS_NoP_r()
    {
        return 0;
    }

    public static boolean IS_SBS(int cntrl)
    {
        // Like IS_CF, this tests bits 8 to 11 only; for example, SBS_SEC_d(7) = 0x0307 matches.
        return (cntrl & 0xF00) == (CT650_SECT_SBS << 8);
    }

    public static boolean IS_BCD(int cntrl)
    {
        // BCD_SEC_d(9) = 0x3109 passes, because 0x3109 & 0xF00 = 0x100. BCD_NoP_d and BCD_LEAPYR_d
        // pass as well.
        return (cntrl & 0xF00) == (CT650_SECT_BCD << 8);
    }

    // Tracking source for I/O input n (0 or 1)
    public static int CT650_TKPPS_IO(int n)
    {
        // Only bit 0 of n is kept: n = 0 gives 13, n = 1 gives 14, and n = 2 wraps to 13.
        return (13 + ((n)&1));
    }

    // Tracking source for sync/event input n (0..3)
    public static int CT650_TKPPS_SYNC(int n)
    {
        // Only the low two bits of n are kept: n = 0 to 3 gives 8 to 11, and n = 5 wraps to 9.
        return (8 + ((n)&3));
    }

    /**
     * Every member is static, and the private constructor blocks instantiation.
     */
    private Drv650() {}
}
