/*
 * Holds shared numeric constants for packet sizing, layer configuration flags, device and
 * subsystem limits, flash layouts, trigger flags, divider bounds and control codes; the private
 * constructor prevents instantiation. Several constants are derived from others. PllUtils and
 * SyncPll read the divider bounds directly.
 */
package com.branorio.daqlib;

public class ModDef {
    public static final int MAX_ETH_SIZE    = 576;
    public static final int MAX_ETH_SIZE_100= 1518;
    public static final int ETH_HDR_SIZE    = 14;
    public static final int MAX_UDP_SIZE_100   = 1472;
    public static final int IP_HDR_SIZE     = 20;
    public static final int UDP_HDR_SIZE    = 8;
    /**
     * Equals 14 + 20 = 34, the offset where the UDP header starts after the Ethernet and IP
     * headers.
     */
    public static final int UDP_HDR_OFFSET  = ETH_HDR_SIZE+IP_HDR_SIZE;

    public static final int MAX_INFO_SIZE   = (2048);
    public static final int MAX_INFO_ITEMS  = 200;

    /**
     * Each LN_ flag is a single bit, so several can be OR'ed into one word; bits 16 and 17 have no
     * flag here.
     */
    public static final int LN_RAW32        = (1<<18);
    public static final int LN_MAPPED       = (1<<15);
    public static final int LN_STREAMING    = (1<<14);
    public static final int LN_RECYCLE      = (1<<13);
    public static final int LN_GETRAW       = (1<<12);
    public static final int LN_TMREN        = (1<<11);
    public static final int LN_IRQEN        = (1<<10);
    public static final int LN_PTRIGEDGE1   = (1<<9);
    public static final int LN_PTRIGEDGE0   = (1<<8);
    public static final int LN_STRIGEDGE1   = (1<<7);
    public static final int LN_STRIGEDGE0   = (1<<6);
    public static final int LN_CVCKSRC1     = (1<<5);
    public static final int LN_CVCKSRC0     = (1<<4);
    public static final int LN_CLCKSRC1     = (1<<3);
    public static final int LN_CLCKSRC0     = (1<<2);
    public static final int LN_ACTIVE       = (1<<1);
    public static final int LN_ENABLED      = (1<<0);

    /**
     * Nanovolts per volt, for converting between the two units.
     */
    public static final int ONEVOLTINNV     = 1000000000;

    public static final int MAXDEVN     =32;
    /**
     * MAXDEVN and MAXSS are powers of two, so value & MASKDEVN (31) or value & MASKSS (7) wraps an
     * index into range; for example, 33 & 31 gives 1.
     */
    public static final int MASKDEVN    = (MAXDEVN-1);
    public static final int MAXDEVPHYS  =16;
    public static final int MAXSS       = 8;
    public static final int MASKSS      = (MAXSS-1);

    /**
     * Even values are inputs and odd values outputs, so each value is 2 * subsystem + direction;
     * SS2OUT = 2 * 2 + 1 = 5.
     */
    public static final int SS0IN   =0;
    public static final int SS0OUT  =1;
    public static final int SS1IN   =2;
    public static final int SS1OUT  =3;
    public static final int SS2IN   =4;
    public static final int SS2OUT  =5;
    public static final int SS3IN   =6;
    public static final int SS3OUT  =7;

    public static final long CF_FLASH_ADDRESS = ((long)0xFFE00000);
    public static final long CF_FLASH_SIZE    =  (2*1024*1024);
    /**
     * The firmware sits 256 KiB into the 2 MiB flash; the PPC and PPC8347 groups below follow the
     * same address, size, offset and sector-count pattern.
     */
    public static final long CF_FLASH_FIRMWARE_OFFSET = (256*1024);
    public static final int CF_UPUSER_SEC  = 4;

    public static final long PPC_FLASH_ADDRESS= ((long)0xFFC00000);
    public static final long PPC_FLASH_SIZE= ((long)(4*1024*1024));
    public static final long PPC_FLASH_FIRMWARE_OFFSET= ((long)(64*1024));
    public static final int PPC_UPUSER_SEC  = 8;

    public static final long PPC8347_FLASH_ADDRESS= ((long)0xFE000000);
    public static final long PPC8347_FLASH_SIZE= ((long)(32*1024*1024));
    public static final long PPC8347_FLASH_FIRMWARE_OFFSET= ((long)(24*1024*1024));
    public static final int PPC8347_UPUSER_SEC  = 192;

    /**
     * Bit 31 makes this value Integer.MIN_VALUE, so a test such as flags > 0 is false whenever it
     * is set.
     */
    public static final int TRIG_SYNCTRIG      =       ((int)(1<<31));
    public static final int TRIG_LAYERTRIG     =       (1<<30);
    public static final int TRIG_AUTOENGAGE    =       (1<<29);
    public static final int TRIG_AUTOSTART     =       (1<<28);
    public static final int TRIG_TARGET_RAM    =       (1<<27);
    public static final int TRIG_TARGET_SD     =       (1<<26);
    public static final int TRIG_TARGET_USB    =       (1<<25);
    public static final int TRIG_TARGET_LAN    =       (1<<24);

    public static final int CPU_DEVN = 14;
    public static final int CY22150_MINP = 8;
    public static final int CY22150_MINQ = 5;
    public static final int CY22150_MAXP = 800;
    public static final int CY22150_MAXQ = 129;
    /**
     * calculateDivider multiplies its frequency only while the result stays at or below
     * CY22150_MAX_VCO, until it reaches CY22150_MIN_VCO; calculatePQ keeps only P/Q results
     * between the two.
     */
    public static final double CY22150_MIN_VCO = 100000000;
    public static final double CY22150_MAX_VCO = 365000000;
    public static final int CY22150_BASE = 66000000;

    public static final int IOCTL_UBOOT = 0x20;
    /**
     * The GETENV, SETENV and SAVEENV codes follow IOCTL_UBOOT consecutively.
     */
    public static final int IOCTL_UBOOT_GETENV = 0x21;
    public static final int IOCTL_UBOOT_SETENV = 0x22;
    public static final int IOCTL_UBOOT_SAVEENV= 0x23;

    public static final int LN_01us_TIMESTAMP   =0x00000005;           //per 0.1 us
    public static final int LN_1us_TIMESTAMP    =0x00000041;           //1us
    public static final int LN_10us_TIMESTAMP   =0x00000293;           //10us
    public static final int LN_100us_TIMESTAMP  =0x000019C7;           //100us
    public static final int LN_1ms_TIMESTAMP    =0x000101CF;           //1ms
    public static final int LN_10ms_TIMESTAMP   =0x000A121F;           //10ms
    public static final int LN_100ms_TIMESTAMP  =0x0064B53F;           //100ms
    public static final int LN_1s_TIMESTAMP     =0x03EF147F;           //1s

    private ModDef() {}
}
