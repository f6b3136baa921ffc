package com.branorio.daqlib.drv5XX;

/******************************************************************************
 * Definitions for the 504 serial driver
 ******************************************************************************/
public class Drv504
{
/* ioctl numbers. */

    static public final int IOCTL504_READ_CHNL   =7;
/** Queue ioctl number. */
    static public final int IOCTL504_WRITE_CHNL  =8;
/** Queue ioctl number. */
    static public final int IOCTL504_SETCHNL_CFG =9;
/** Queue ioctl number. */
    static public final int IOCTL504_START       =10;
/** Queue ioctl number. */
    static public final int IOCTL504_WRITE_FRAMES=11;
/** Queue ioctl number. */
    static public final int IOCTL504_ABORT       =12;
/** Queue ioctl number. */
    static public final int IOCTL504_RES1        =13;
/** Queue ioctl number. */
    static public final int IOCTL504_STATUS      =15;
/******************************************************************************
 * Status things. 
 ******************************************************************************/
    static public final int IOCTL504_RC_FRAME_SE        =2;
    /**
     * Frame codes are even values inside bits 1 to 3. Compare status & IOCTL504_RC_FRAMEMASK with
     * one of them, since bit 0 and the bits above 3 lie outside the mask.
     */
    static public final int IOCTL504_RC_FRAME_S         =4;
    static public final int IOCTL504_RC_FRAME_C         =6;
    static public final int IOCTL504_RC_FRAME_E         =8;
    static public final int IOCTL504_RC_FRAMEMASK       =0x0e;
    static public final int L504_HDLC_FRAME_SZ     =252;
/******************************************************************************
 // Protocol Values.
  
 // Channel parameter values for PROTOCOL parameter.
******************************************************************************/
    static public final int SL504_PROT_HDLC           =1;
    /**
     * Protocol values are a single selection, not flags, and 9 has no name.
     */
    static public final int SL504_PROT_ASYNC          =2;
    static public final int SL504_PROT_SYNC           =3;
    static public final int SL504_PROT_ISOCHRONOUS    =4;
    static public final int SL504_PROT_NINEBIT        =5;
    static public final int SL504_PROT_RESV0          =6;
    static public final int SL504_PROT_BIMONOSYNC     =7;
    static public final int SL504_PROT_T_BISYNC       =8;
    static public final int SL504_PROT_S_MONOSYNC     =10;
/******************************************************************************
 * Flags that show up in the mode field of
 * channel_parameters.
******************************************************************************/
    static public final int SL504_HDLC_LOOP            =0x0001;//Loopback mode
    /**
     * Mode flags are separate bits, so they are ORed together rather than chosen one at a time.
     */
    static public final int SL504_USE_CTS              =0x0010;//Enable CTS monitoring
    static public final int SL504_USE_DCD              =0x0020;//Enable DCD monitoring
    static public final int SL504_INHIBIT_TX           =0x0040;//Wait for CTS before tx starts, if enabled
    static public final int SL504_INHIBIT_RX           =0x0080;//Wait for DCD before rx starts, if enabled
    static public final int SL504_MODE_NOTXONIDLE      =0x0100;//On driver init only, set to true skips setting TCLK/TXD pins to idle state
/******************************************************************************
 * Physical interface type.
******************************************************************************/
    static public final int SL504_PHY_RS232=0x1;
    /**
     * Interface types 1 to 4 fill the low bits and exclude each other. Termination, loop and
     * no-echo are bits 6, 7 and 8, ORed onto one type; for example, RS-485 terminated is 0x42.
     */
    static public final int SL504_PHY_RS485=0x2;
    static public final int SL504_PHY_RS422=0x3;
    static public final int SL504_PHY_V35  =0x4;
    static public final int SL504_PHY_TERM =0x40;  // terminate input
    static public final int SL504_PHY_LOOP =0x80;  // enable sync loop
    static public final int SL504_PHY_NOECHO=0x100;// no echo on TX
/******************************************************************************
 * For Channel specification
******************************************************************************/
    static public final int SL504_HDLC_ABORT_7         =0x0000;
    /**
     * Underrun handling is a two-bit choice, 0 to 3, in bits 0 and 1. Shared zeroes (bit 6) and
     * the internal TX and RX clocks (bits 8 and 9) are flags ORed beside it.
     */
    static public final int SL504_HDLC_ABORT_15        =0x0001;
    static public final int SL504_HDLC_FINISH_UNDER    =0x0002;
    static public final int SL504_HDLC_FLAGS_UNDER     =0x0003;
    static public final int SL504_HDLC_SHARED_ZEROES   =0x0040;
    static public final int SL504_HDLC_TCLK_INT        =0x0100;
    static public final int SL504_HDLC_RCLK_INT        =0x0200;
/******************************************************************************
 * Encoding methods for the TX and RX signals. These 
 * methods are used to derive the data clock from one 
 * or more of the data streams.
******************************************************************************/
    static public final int SL504_HDLC_NRZ             =0x0000;
    /**
     * Encodings 0 to 8 are exclusive codes, not flags. ORing two gives a third; for example, NRZB
     * | NRZI equals NRZI_MARK.
     */
    static public final int SL504_HDLC_NRZB            =0x0001;
    static public final int SL504_HDLC_NRZI            =0x0002;
    static public final int SL504_HDLC_NRZI_MARK       =0x0003;
    static public final int SL504_HDLC_NRZI_SPACE      =0x0004;
    static public final int SL504_HDLC_BIPHASE_MARK    =0x0005;
    static public final int SL504_HDLC_BIPHASE_SPACE   =0x0006;
    static public final int SL504_HDLC_BIPHASE_LEVEL   =0x0007;
    static public final int SL504_HDLC_BIPHASE_DIFF    =0x0008;
/******************************************************************************
 * FLAG DEFINITIONS Common symbols for TX and RX.
 * used for tx_set_flags 
 * rx_set_flags
******************************************************************************/
    static public final int SL504_HDLC_FLAG_RXC_RXCPIN =0x0001;
    /**
     * Clock fields: RX source in bits 0 and 1, TX source in bits 2 and 3, DPLL divider in bit 4 or
     * 5, DPLL source in bit 6. Pick one value per field, since RXC_BRG equals RXCPIN | DPLL.
     * Example: RX from DPLL, TX from BRG, divide by 16 is 0x02 | 0x04 | 0x20 = 0x26.
     */
    static public final int SL504_HDLC_FLAG_RXC_DPLL   =0x0002;
    static public final int SL504_HDLC_FLAG_RXC_BRG    =0x0003;
    static public final int SL504_HDLC_FLAG_TXC_BRG    =0x0004;
    static public final int SL504_HDLC_FLAG_TXC_DPLL   =0x0008;
    static public final int SL504_HDLC_FLAG_TXC_RXCPIN =0x000C;
    static public final int SL504_HDLC_FLAG_DPLL_DIV8  =0x0010;
    static public final int SL504_HDLC_FLAG_DPLL_DIV16 =0x0020;
    static public final int SL504_HDLC_FLAG_DPLL_SRCBRG=0x0040;
/******************************************************************************
 * For TX Channel specification: selects the CRC method
 ******************************************************************************/
    static public final int SL504_HDLC_CRC_NONE        =0x0000;     
    /**
     * CRC choices 0 to 4 are exclusive codes.
     */
    static public final int SL504_HDLC_CRC_USER        =0x0001;   
    static public final int SL504_HDLC_CRC_16_CCITT    =0x0002;  
    static public final int SL504_HDLC_CRC_16          =0x0003;
    static public final int SL504_HDLC_CRC_32          =0x0004;
/*
//============ Address Match methods
 * For RX Channel specification: selects the RX address filtering mode
 */
    static public final int SL504_HDLC_FLT_NONE         =0x00;   
    /**
     * Filter codes overlap: A_32 contains A_24's bit, and EA_MS16 contains both EA_LS and EA_MS.
     * Compare whole values, not single bits.
     */
    static public final int SL504_HDLC_FLT_A_16         =0x01;   
    static public final int SL504_HDLC_FLT_A_24         =0x04;   
    static public final int SL504_HDLC_FLT_A_32         =0x0c;  
    static public final int SL504_HDLC_FLT_EA_LS        =0x0e; 
    static public final int SL504_HDLC_FLT_EA_24        =0x06; 
    static public final int SL504_HDLC_FLT_EA_MS        =0x16;   
    static public final int SL504_HDLC_FLT_EA_MS16      =0x1E;  
/*
//=============== Preamble methods 
 * For TX Channel specification: selects the TX preamble size
 */
    static public final int SL504_HDLC_PRMBSZ_8        =0x0000;    
    /**
     * Size code n matches the 8 << n in each name, so 0 is 8 and 3 is 64.
     */
    static public final int SL504_HDLC_PRMBSZ_16       =0x0001;  
    static public final int SL504_HDLC_PRMBSZ_32       =0x0002; 
    static public final int SL504_HDLC_PRMBSZ_64       =0x0003; 
/*
 * Selects the TX preamble type
 */
    static public final int SL504_HDLC_PRMB_NONE       =0x0000;   
    /**
     * Type codes 0 to 5 are exclusive, and 0 means no preamble.
     */
    static public final int SL504_HDLC_PRMB_ZERO       =0x0001;  
    static public final int SL504_HDLC_PRMB_ONE        =0x0002;  
    static public final int SL504_HDLC_PRMB_FLAG       =0x0003; 
    static public final int SL504_HDLC_PRMB_10         =0x0004;   
    static public final int SL504_HDLC_PRMB_01         =0x0005; 
/*
 * TX INTER-FRAME signalling options, or TX idle options. Specifies what
 * the transmitter will do when there isn't data to send.
 */
    static public final int SL504_HDLC_IDLE_FLAG       =0x0000;  
    /**
     * Idle codes 0 to 6 are exclusive, and 0 (flags) is what an unset field selects.
     */
    static public final int SL504_HDLC_IDLE_ZERO       =0x0001;  
    static public final int SL504_HDLC_IDLE_ONE        =0x0002;  
    static public final int SL504_HDLC_IDLE_MARK       =0x0003;  
    static public final int SL504_HDLC_IDLE_SPACE      =0x0004;  
    static public final int SL504_HDLC_IDLE_MS         =0x0005;  
    static public final int SL504_HDLC_IDLE_01         =0x0006;  
}
