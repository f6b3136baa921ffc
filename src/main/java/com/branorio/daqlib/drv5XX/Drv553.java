/*
 * Drv553 groups integer constants for a 1553 driver: mode bits, RT and BM option flags, coupling
 * settings and ioctl codes. It also has small static helpers that mask and shift a subaddress, RT
 * address or word count into its bit field. Callers OR the flags and helper results into one
 * configuration word, so each field's position decides which flags may be combined with it.
 */
package com.branorio.daqlib.drv5XX;

/******************************************************************************
 * Definitions for the 1553 driver.
 *******************************************************************************/

public class Drv553
{
  /*
   // Modes of operation ----------------------------------------------*/
    static public final int L553_MODE_BM=0x0001;  
    static public final int L553_MODE_RT=0x0002;  
    static public final int L553_MODE_BC=0x0004;  
    /**
     * The four mode values are the separate bits 0x1, 0x2, 0x4 and 0x8, so they can be OR'd
     * together.
     */
    static public final int L553_MODE_A708=0x0008; // Access to A708
  /*
   // RT modes---------------------------------------------------*/
    static public final int L553_RT_LSTN_A= 0x0001;
    static public final int L553_RT_LSTN_B= 0x0002;
    static public final int L553_RT_TX_A= 0x0004;
    static public final int L553_RT_TX_B= 0x0008;
    /**
     * These four flags use bits 28 to 31, far above the bits used by rtSaddr, rtRt and rtTxSize.
     */
    static public final int L553_RT_RX_TSCMD= 0x10000000; // Write timestamp+cmdword to memory
    static public final int L553_RT_RX_CMD=   0x20000000; // Write cmdword to memory
    static public final int L553_RT_DEFER_EN= 0x40000000; // Deffered command enable
    /**
     * As a Java int literal, 0x80000000 is Integer.MIN_VALUE, so this constant is negative and a
     * signed right shift keeps its sign.
     */
    static public final int L553_RT_LIST_ADD= 0x80000000; // Add commnd to list
    static public final int L553_RT_INH_RX=  0x1000;
    static public final int L553_RT_INH_TX=  0x2000;
    static public final int L553_RT_INH_MODE= 0x4000;
    static public final int L553_RT_LB_EN=    0x8000;
    static public final int L553_RT_INH_BCSTREP= (0x10000);
  /*
   // BM modes------------------------------------------------------ */
    static public final int L553_BM_LSTN_A= 0x0001;  
    static public final int L553_BM_LSTN_B= 0x0002;  
    static public final int L553_BM_TX_A=   0x0004;  
    static public final int L553_BM_TX_B=   0x0008;   
    /**
     * 0x0002<<16 is 0x00020000 and 0x0004<<16 is 0x00040000, which are bits 17 and 18.
     */
    static public final int L553_STORE_TS=   0x0002<<16;  
    static public final int L553_STORE_FLAGS= 0x0004<<16;  
    static public final int L553_BM_LIST_ADD= 0x80000000;   
    /**
     * 32 is bit 5 and 2048 is bit 11. They sit just above the subaddress field (bits 0-4) and the
     * RT field (bits 6-10) built by bmSaddr and bmRt.
     */
    static public final int L553_BM_SADDR_SEL=  32;  
    static public final int L553_BM_RT_SEL=     2048;  
  /*
   // Helpers that pack subaddress, RT address and word count fields
   // into their bit positions -------------------------------------------*/
    public static int bmSaddr(int ptr_sa) { return ((int)(ptr_sa&0x1f)); } 
    /**
     * Masks to five bits, then shifts left by 6. For example, rt 3 gives 0xC0 (192), and rt 33
     * wraps to 1, giving 64.
     */
    public static int bmRt(int rt) { return ((int)((rt&0x001f)<<6)); } 
    /**
     * Same masking as bmSaddr and bmRt, so RT and BM words share these field positions.
     */
    public static int rtSaddr(int ptr_sa) { return (int)(ptr_sa&0x1f); }
    public static int rtRt(int ptr_rt) { return (int)((ptr_rt&0x1f)<<6); }
    /**
     * The word count goes into bits 16-20. For example, 5 gives 0x50000, and 32 masks to 0.
     */
    public static int rtTxSize(int ptr_wc){ return (int)((ptr_wc&0x1f)<<16); }
   // transformer-coupled modes -----------------------------------------
    static public final int L553_DISCONNECT= 0x0000;  
    static public final int L553_TRANSFORMER=0x0002;
  /*
   // Direct coupled modes ------------------------------------------------*/
    static public final int L553_COUPLE_DIRECTLY= 0x0003;
  /*
   // RT modes --------------------------------------------------------------*/
    static public final int L553_FORCE_A=   0x0010;  
    /**
     * 32, 2048, 4096 and 8192 are bits 5, 11, 12 and 13. Bits 5 and 11 match L553_BM_SADDR_SEL and
     * L553_BM_RT_SEL.
     */
    static public final int L553_RT_SADDR_SEL=  32;  
    static public final int L553_RT_RT_SEL=     2048;
    static public final int L553_RT_SET_STATUS=4096;
    static public final int L553_RT_SET_BLK1=  8192;
    /**
     * Bits 21 and 22 lie just above the rtTxSize field (bits 16-20), so they can be OR'd with it
     * without overlap.
     */
    static public final int L553_RT_TX_CMDSTS= 0x00200000;
    static public final int L553_RT_TX_TSCMD=   0x00400000; 
  /*
   // BM modes--------------------------------------------------------------*/
    static public final int L553_BMSTATUS_OVER= 0x00000080; 
//*******************************************************************************
//
  /* Ioctl codes=====================================*/
   // Generic codes --------------------------------------------------------
    static public final int IOCTL553_SETMODE=    1;  
    static public final int IOCTL553_SETTXWM=    2;  
    static public final int IOCTL553_SETRXWM=    3;  
    static public final int IOCTL553_SETTIMEOUT= 4;  
    static public final int IOCTL553_READ_FIFO=  5;  
    static public final int IOCTL553_WRITE_FIFO= 6;  
    static public final int IOCTL553_TRIGGER=    7;  
    static public final int IOCTL553_CONTROL=    8;  
    static public final int IOCTL553_START=      10; 
    static public final int IOCTL553_BIT=        11; 
    static public final int IOCTL553_SCHED=      12; // schedule
    static public final int IOCTL553_FILTER=     13; // filter
    static public final int IOCTL553_SETCLK=     14; // set 1553 clock
    static public final int IOCTL553_STATUS=     15; 
    /**
     * Codes from 4098 up form a second range above 0x1000, separate from the generic codes 1 to
     * 15.
     */
    static public final int IOCTL553_BM_CFG=     4098;
    static public final int IOCTL553_RT_CFG=     4099;
    static public final int IOCTL553_BC_CFG=     4100;
    static public final int IOCTL553_READ_RT=    4101;
    static public final int IOCTL553_WRITE_RT=   4102;
    static public final int IOCTL553_READ_RAM=   4103;
    static public final int IOCTL553_WRITE_RAM=  4104 ;
    static public final int IOCTL553_WRITE_MD=   4105;
    static public final int IOCTL553_READ_MD=    4106;
    static public final int IOCTL553_WRITE_BCCB= 4107;
    static public final int IOCTL553_READ_BCCB=  4108;
    static public final int IOCTL553_STATUS_BC=  4109;
    static public final int IOCTL553_CONTROL_BC= 4110;


    /**
     * The private constructor means the class is never instantiated; its members are used
     * statically.
     */
    private Drv553()
    {
    }
}
