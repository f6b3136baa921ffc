package com.branorio.daqlib.drv5XX;

/******************************************************************************
    Definitions for the CAN-503 driver
 ******************************************************************************/
public class Drv503
{
    /** Size of ID */
    static public final int BASIC_ID_SIZE       =11 ;      
    /** Size of MASK */
    static public final int BASIC_MASK_SIZE     =8;       
    /** Size of ID */
    static public final int EXTENDED_ID_SIZE    =29;          
    /** Size of MASK */
    static public final int EXTENDED_MASK_SIZE  =29;        
    /**
     * Mode, rate, addressing and operation values use separate bits and are ORed into one word.
     * Rate codes 0 to 8 sit in bits 8 to 11, extended addressing is bit 12, listen is bit 13, FIFO
     * is bit 17 and timestamp copy is bit 18. The zero values are what a word with nothing ORed in
     * selects. CAN503_MODECONT sets bit 16 together with the FIFO bit. Example: 500K, extended,
     * listen is 0x600 | 0x1000 | 0x2000 = 0x3600.
     */
    static public final int CAN503_MODESCAN=0x00000000;	
    /** Bit 17. When set, create circular FIFOs to hold CAN frames    */
    static public final int CAN503_MODEFIFO=0x00020000;
    /** Continious scan */
    static public final int CAN503_MODECONT=0x00030000;	
    /** Copy timestamps into CAN frames */
    static public final int CAN503_TSCOPY  =0x00040000;	
    /** Channel number */
    static public final int CAN503_CHAN      =4;		
    /** Baud Base frequency */
    static public final int CAN503_BASE      =66000000;	
    /** Baud rate shifts, see baud array for values */
    static public final int CAN503_RATE_10K    =0x00000000;
    /** Baud rate shifts, see baud array for values */
    static public final int CAN503_RATE_20K    =0x00000100;
    /** Baud rate shifts, see baud array for values */
    static public final int CAN503_RATE_50K    =0x00000200;
    /** Baud rate shifts, see baud array for values */
    static public final int CAN503_RATE_100K   =0x00000300;
    /** Baud rate shifts, see baud array for values */
    static public final int CAN503_RATE_125K=0x00000400;	
    /** Baud rate shifts, see baud array for values */
    static public final int CAN503_RATE_250K=0x00000500;	
    /** Baud rate shifts, see baud array for values */
    static public final int CAN503_RATE_500K=0x00000600;	
    /** Baud rate shifts, see baud array for values */
    static public final int CAN503_RATE_800K=0x00000700;	
    /** Baud rate shifts, see baud array for values */
    static public final int CAN503_RATE_1M   =0x00000800;	
    /** Bit mask for baud rate bits */
    static public final int CAN503_RATE_MASK=0x00000f00;	
    /** Basic Addressing mode */
    static public final int CAN503_MODE_BASIC=0x00000000;	
    /** extended addressing mode */
    static public final int CAN503_MODE_XTEND=0x00001000;	
    /** Normal operation */
    static public final int CAN503_OPER_NORMAL=0x00000000;	
    /** Listen operation */		
    static public final int CAN503_OPER_LISTEN=0x00002000;	
    
    /* ioctl numbers */
    
    static public final int IOCTL503_SET_MASK     =1;
    /**
     * Ioctl numbers 1 to 9 as sent to the device. Changing one sends a different command.
     */
    static public final int IOCTL503_SET_RATE     =2;
    static public final int IOCTL503_SET_OPER_MODE=3 ;
    static public final int IOCTL503_RESET_CHNL   =4;
    static public final int IOCTL503_READ_CHNL    =5;
    static public final int IOCTL503_WRITE_CHNL   =6;
    static public final int IOCTL503_SETCHNL_CFG  =7;
    static public final int IOCTL503_START        =8;
    static public final int IOCTL503_STOP         =9;
   
    /**
     * Holds constants only and is never instantiated.
     */
    private Drv503()
    {
    }
}
