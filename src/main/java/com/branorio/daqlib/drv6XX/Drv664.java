/*
 * Collects the integer codes and limits used when talking to a 664 device: top-level ioctl
 * numbers, the sub-codes passed with several of them, bit flags for virtual link, port and bus
 * control words, and packet and header sizes. Nothing here holds state or runs code; the class
 * cannot be instantiated and its members are read as static constants. Several groups reuse the
 * same small values (sub-codes 1 to 8, and flag bits such as 0x80000000 or 0x08), so a value only
 * has meaning together with the request or word it is sent in.
 */
package com.branorio.daqlib.drv6XX;

public class Drv664
{
    public final static int AR664_CHAN = 2;
    public final static int AR664_INFOSZ = 0x800;

    public final static int AR664_BASE = 66000000;
    public final static int AR664_MAXCLFRQ = 2000;
    public final static int AR664_MAXCVFRQ = 2000;
    public final static int AR664_MAXDLYCNT = 0xffff;
    public final static int AR664_LED = 2;
    public final static int AR664_READMEM_CYCLES = 200;
    public final static int AR664_WAIT4BOOT = 200;
    public final static int AR664_SCH_ARR_SZ = 512;

// ioctl
    public final static int IOCTL664_SETCFG = 0x01;
    public final static int IOCTL664_READ_FIFO = 0x05;
    public final static int IOCTL664_WRITE_FIFO = 0x06;
    public final static int IOCTL664_READ_CHNL = 0x07;
    public final static int IOCTL664_WRITE_CHNL = 0x08;
    public final static int IOCTL664_09 = 0x09;
    public final static int IOCTL664_START = 0x0a;
    public final static int IOCTL664_SETCHNL_CFG = 0x0b;
    public final static int IOCTL664_CONTROL = 0x0c;
    public final static int IOCTL664_STATUS = 0x0d;
    public final static int IOCTL664_LL_CMD = 0x0e;
    public final static int IOCTL664_IO_CMD = 0x0f;

// Channel commands
// IOCTL_SetChannelConfig, IOCTL_GetChannelConfig
    public static final int IOCTL664_SETCHNL_CHCFG = 1;
    public static final int IOCTL664_SETCHNL_CLRCFG = 2;
    public static final int IOCTL664_SETCHNL_ADDVL = 3;
    public static final int IOCTL664_SETCHNL_ADDPORT = 4;
    public static final int IOCTL664_SETCHNL_UPDVL = 5;
    public static final int IOCTL664_SETCHNL_UPDPORT = 6;
    public static final int IOCTL664_GETCHNL_VLPORT = 7;
    public static final int IOCTL664_SETCHNL_VMAP = 8;

// ACT RC operation
    public static final int IOCTL664_START_ENOPS = 1;
    public static final int IOCTL664_START_ENVLPORT = 2;
    public static final int IOCTL664_START_ENENDSYS = 3;
    public static final int IOCTL664_START_ENPART = 4;

// RC command bitfield
    public static final int IOCTL664_RC_FRAME_SE = 2;

// IOCTL_ReadFirstSamples, IOCTL_WriteFirstSamples
// RC command value
    public static final int IOCTL664_RC_FRAME_S = 4;
    public static final int IOCTL664_RC_FRAME_C = 6;
    public static final int IOCTL664_RC_FRAME_E = 8;
    /**
     * The frame values 2, 4, 6 and 8 all lie within bits 1 to 3, so masking a command with 0x0e
     * keeps any of them and drops bit 0; for example 0x07 & 0x0e gives 6, the AR664_RC_FRAME_C
     * value.
     */
    public static final int IOCTL664_RC_FRAMEMASK = 0x0e;

// IOCTL_SetControl, IOCTL_GetControl
    public static final int IOCTL664_CONTROL_ERR = 1;
    public static final int IOCTL664_CONTROL_BUS = 2;
    public static final int IOCTL664_CONTROL_SYNC = 3;

// IOCTL_GetStatus
    public final static int IOCTL664_STATUS_BUS = 1;      // param1 BUS_A or BUS_B
    public final static int IOCTL664_STATUS_VLPORT = 2;      // param1 link_type
    public final static int IOCTL664_STATUS_DEVICE = 0x10;


// versions
    public static int AR664_MIN_DAQLIBVER = 0x0408000d;
    public static int AR664_MIN_AFDXFWVER = 0x01000051;
    public static int AR664_DEV_INFO_PRMB = 0x57a7;
    public static int AR664_DEV_INFO_SVER = 0x01;

    // VL defines
    // Virtual Link
    public final static int AR664_VL_EN         =   0x80000000;    // enable VL
    /**
     * Receive is the zero value, so it cannot be tested with a bitwise AND; a link is receive when
     * the AR664_VL_TX bit is clear.
     */
    public final static int AR664_VL_RX         =   0x00000000;    // Rx
    public final static int AR664_VL_TX         =   0x40000000;    // Tx
    public final static int AR664_VL_MULTI      =   0x00000100;    // bus set from VL name
    public final static int AR664_VL_FRAG_EN    =   0x00000080;    // Enable reassemble
    public final static int AR664_VL_ICMP_EN    =   0x00000040;    // Enable ICMP
    public final static int AR664_VL_EDE_EN     =   0x00000020;    // Enable EDE
    public final static int AR664_VL_KEEP_RED   =   0x00000010;    // Send Redundancy bytes
    public final static int AR664_VL_INTGR_EN   =   0x00000008;    // Enable integrity
    public final static int AR664_VL_RED_MGM    =   0x00000004;    // Enable Redundancy
    /**
     * AR664_VL_DUAL equals AR664_VL_USE_A | AR664_VL_USE_B and also equals AR664_VL_BUS_MASK, so
     * (cfg & AR664_VL_BUS_MASK) == AR664_VL_DUAL tests for both buses, while a single set bit
     * tests for one.
     */
    public final static int AR664_VL_DUAL       =   0x00000003;    // Dual bus
    public final static int AR664_VL_USE_B      =   0x00000002;    // Bus selection
    public final static int AR664_VL_USE_A      =   0x00000001;
    public final static int AR664_VL_BUS_MASK   =   0x00000003;
    // statuses
    public final static int AR664_VL_ONCE       =   0x80000000;     // Oneshot vl
    public final static int AR664_VL_ERR        =   0x40000000;     // it has some errors
    public final static int AR664_VL_DIS        =   0x20000000;     // temp. disabled
    public final static int AR664_VL_EX         =   0x10000000;     // existing
    public final static int AR664_VL_READY      =   0x08000000;     // queue vl ready
    // errors
    public final static int AR664_VL_MEMERR     =   0x00000002;

    // Control Defines
    public final static int AR664_CTRL_DISABLE_B   =       0x08;
    public final static int AR664_CTRL_DISABLE_A   =       0x04;
    public final static int AR664_CTRL_ENABLE_B    =       0x02;
    public final static int AR664_CTRL_ENABLE_A    =       0x01;
    public final static int AR664_CTRL_SEL_B       =       0x20;
    public final static int AR664_CTRL_SEL_A       =       0x10;
    public final static int AR664_CTRL_ETH10_B     =       0x08;
    public final static int AR664_CTRL_ETH1000_B   =       0x04;
    /**
     * The 100 speed is zero for either bus, so it is the setting when neither speed bit of that
     * bus is set; bus A uses bits 0 and 1, bus B bits 2 and 3.
     */
    public final static int AR664_CTRL_ETH100_B    =       0x00;
    public final static int AR664_CTRL_ETH10_A     =       0x02;
    public final static int AR664_CTRL_ETH1000_A   =       0x01;
    public final static int AR664_CTRL_ETH100_A    =       0x00;

    // Port parameters
    public final static int AR664_PORT_EN       =   0x80000000;    // enables port
    public final static int AR664_PORT_SMPL     =   0x00000001;   // sampling
    public final static int AR664_PORT_QUEUE    =   0x00000002;   // queueing
    public final static int AR664_PORT_SAP      =   0x00000004;   // sap socket
    public final static int AR664_PORT_MODE_MSK =   0x00000007;
    // statuses
    public final static int AR664_PORT_ONCE      =   0x80000000;
    public final static int AR664_PORT_ERR       =   0x40000000;
    public final static int AR664_PORT_DIS       =   0x20000000;
    public final static int AR664_PORT_BUSY      =   0x10000000;
    public final static int AR664_PORT_OVF       =   0x08000000;
    public final static int AR664_PORT_MEMERR    =   0x04000000;
    public final static int AR664_PORT_NEW_DATA_OVR     =   0x00000004;
    public final static int AR664_PORT_NEW_DATA  =   0x00000002;

    public final static int AR664_LISTSZ         =   360;
    public final static int AR664_VL_ARR_SZ      =   2048;
    public final static int AR664_PORT_ARR_SZ    =   4096;

    public final static int AR644_SCH_RESOL              = 2;   /* schedule resolution */
    /**
     * Evaluates to 2 * 250 = 500.
     */
    public final static int AR664_SCH_RESOL_uS           = (AR644_SCH_RESOL * 250);

    // for debug purpose inject the bus error
    public final static int AR664_DEBUG_DLY              = 100; /* milliseconds */

    public final static int AR664_MIN_PKT_SZ    =   60;
    public final static int AR664_MAX_PKT_SZ    =   1514;  // (1518 - 4crc);
    /**
     * Equals AR664_MIN_PKT_SZ minus AR664_SYS_HDR_SZ: 60 - 42 = 18.
     */
    public final static int AR664_MIN_MSG_SZ_N  =   18;    /* (AR664_MIN_PKT_SZ - AR664_SYS_HDR_SZ) */
    public final static int AR664_MAX_MSG_SZ_N  =   1500;
    public final static int AR664_MAX_MSG_SZ_F  =   8192;  // 16 x 512
    public final static int AR664_SN_SZ         =   1;     // 1 byte
    public final static int AR664_MAX_FRAG      =   16;
    public final static int AR664_ETH_HDR_SZ    =   14;    // LT(2)+Dest(6)+SRC(6)
    public final static int AR664_IP_HDR_SZ     =   20;
    public final static int AR664_UDP_HDR_SZ    =   8;     // src(2)+dest(2)+size(2)+crc(2)
    public final static int AR664_EDE_HDR_SZ    =   8;
    public final static int AR664_ETH_MAC_SZ    =   6;     // 48bits
    /**
     * 14 + 20 + 8 = 42 bytes of Ethernet, IP and UDP headers.
     */
    public final static int AR664_SYS_HDR_SZ    =   (AR664_ETH_HDR_SZ + AR664_IP_HDR_SZ + AR664_UDP_HDR_SZ);
    /**
     * Equals the Ethernet plus IP header sizes, 14 + 20, without the UDP header.
     */
    public final static int AR664_SYS_HDR_FRAG_SZ =   34;

    public final static int AR664_TS_DIVIDER     =   659;
    public final static int AR664_TS_TIME_ADJ_DIV = 10;

    public final static int AR664_BUS_STAT_PRMB    = 0x57471571;

    /**
     * Private so no instance can be created; every member is static.
     */
    private Drv664() {}
}
