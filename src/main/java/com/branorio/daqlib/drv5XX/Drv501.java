package com.branorio.daqlib.drv5XX;

/**
 * Constants for the 501 serial driver. Each *_SH is a bit position counted up from CL_OFS, and a
 * field value is placed as value << shift. For example, SL501_BAUD_9600 << SL501_BAUD_SH is 6 <<
 * 20, or 0x600000. The gap to the next shift bounds each field: mode is 2 bits at 8, parity 3 bits
 * at 10, stop 2 bits at 13, width 2 bits at 15, operation 1 bit at 17, RTS bit 18, DTS bit 19,
 * baud 4 bits at 20. A value wider than its gap spills into the next field.
 */
public class Drv501
{
    /** Channel parameter offset
     */      
    static public final int CL_OFS        =8;
    /** Mode channel parameter shift
     */  
    static public final int SL501_MODE_SH  =(CL_OFS+0);	
        /** RS-232 */	
    static public final int   SL501_MODE_232    =0x0;	
        /** Full RS-485 */	
    static public final int   SL501_MODE_485F    =0x1;	
        /** Half RS-485 */	
    static public final int   SL501_MODE_485H    =0x2;	
    /** Parity channel parameter shift   */      
    static public final int SL501_PARITY_SH  =(CL_OFS+2);	
    /** no parity */	
    static public final int   SL501_PARITY_NONE =0x0;	
    /** Even Parity */	
    static public final int   SL501_PARITY_EVEN =0x1;	
     /** ODD Parity */	
    static public final int   SL501_PARITY_ODD  =0x02;	
    /** Space Parity */
    static public final int   SL501_PARITY_SPACE=0x03;
    /** Mark Parity */	
    static public final int   SL501_PARITY_MARK =0x04;
    /** Stop bits channel parameter shift  */
    static public final int SL501_STOP_SH    =(CL_OFS+5);	
    /** 1 bit */	
    static public final int  SL501_STOP_1     =0x0;	
    /** One and a half bits */		
    static public final int  SL501_STOP_1_5   =0x1;	
    /** 2 bits */	
    static public final int  SL501_STOP_2     =0x2;	
    /** Data channel parameter shift */
    static public final int SL501_WIDTH_SH   =(CL_OFS+7);	
    /** 8 bits */	
    static public final int  SL501_WIDTH_8    =0x0;	
    /** 7 bits */	
    static public final int  SL501_WIDTH_7    =0x1;	
    /** 6 bits */	
    static public final int  SL501_WIDTH_6    =0x2;	
    /** 5 bits */
    static public final int  SL501_WIDTH_5    =0x3;	
    /** Operation Mode channel parameter shift */
    static public final int SL501_OPER_SH    =(CL_OFS+9);	
    /** Normal mode*/	
    static public final int  SL501_OPER_NORM    =0x0;	
    /** Loopback */
    static public final int  SL501_OPER_LOOP    =0x1;	
    /** Request To Send channel parameter shift */
    static public final int SL501_RTS_SH     =(CL_OFS+10);	
    /** Data Terminate Ready channel parameter shift */
    static public final int SL501_DTS_SH     =(CL_OFS+11);	
    /** Baud rate channel parameter shift */
    static public final int SL501_BAUD_SH    =(CL_OFS+12);	
    /** Baud Rate 57600 */	
    static public final int  SL501_BAUD_57600  =0x0;	
    /** Default baud rate (57600) */
    static public final int  SL501_BAUD_DEFAULT=SL501_BAUD_57600;
    /** Baud Rate 300 */
    static public final int  SL501_BAUD_300=0x1;	
    /** Baud Rate 600 */
    static public final int  SL501_BAUD_600 =0x2;	
    /** Baud Rate 1200 */
    static public final int  SL501_BAUD_1200=0x3;	
    /** Baud Rate 2400 */
    static public final int  SL501_BAUD_2400=0x4;	
    /** Baud Rate 4800 */
    static public final int  SL501_BAUD_4800=0x5;	
    /** Baud Rate 9600 */
    static public final int  SL501_BAUD_9600=0x6;	
    /** Baud Rate 19200 */
    static public final int  SL501_BAUD_19200=0x7;	
    /** Baud Rate 38400 */
    static public final int  SL501_BAUD_38400=0x8;	
    /** Baud Rate 56000 */
    static public final int  SL501_BAUD_56000=0x9;	
    /** Baud Rate 115200 */
    static public final int  SL501_BAUD_115200=0x0A;
    /** Baud Rate 128000 */
    static public final int  SL501_BAUD_128000=0x0B;
    /** Baud Rate 250000 */
    static public final int  SL501_BAUD_250000=0x0C;
    /** Baud Rate 256000 */
    static public final int  SL501_BAUD_256000=0x0D;
    /** Baud Rate 1000000 */
    static public final int  SL501_BAUD_1000000=0x0E;
    /** Custom BAUD */
    static public final int  SL501_BAUD_CUST=0x0F;
    /** Error channel parameter shift */
    static public final int SL501_ERROR_SH   =(CL_OFS+16);
    /** Break Detect channel parameter shift */	
    static public final int SL501_BREAK_SH   =(CL_OFS+17);	
    /** Flush FIFOs channel parameter shift */	
    static public final int SL501_FSTE_SH     =(CL_OFS+18);	
    /** RX Flush FIFO channel parameter shift */
    static public final int SL501_RXTE_SH    =(CL_OFS+19);	
    /** TX Flush FIFO channel parameter shift */	
    static public final int SL501_TXTE_SH    =(CL_OFS+20);	
    /** Base clock */
    static public final int SL501_BAUD_PLL_SH=(CL_OFS+21);	

    /**
     * These one-bit values all equal 1 and only mean something when shifted by the matching *_SH.
     * For example, SL501_RTS << SL501_RTS_SH is 0x40000.
     */
    static public final int SL501_RTS        =0x01;
    static public final int SL501_DTS        =0x01;
    static public final int SL501_ERROR      =0x01;
    static public final int SL501_BREAK      =0x01;
    static public final int SL501_TERM_FS     =0x01;
    static public final int SL501_TERM_RX    =0x01;
    static public final int SL501_TERM_TX    =0x01;
    /* ioctl numbers */

    static public final int IOCTL501_READ_CHNL   =7;
    /**
     * Ioctl numbers as sent to the device, so changing one sends a different command. The three
     * above 4096 are 0x1001 to 0x1003.
     */
    static public final int IOCTL501_WRITE_CHNL  =8;
    static public final int IOCTL501_SETCHNL_CFG =9;
    static public final int IOCTL501_START       =10;
    static public final int IOCTL501_STOP        =11;
    static public final int IOCTL501_BREAK       =12;
    static public final int IOCTL501_CHANGE      =13;
    static public final int IOCTL501_STATUS      =15;
    static public final int IOCTL501_READ_CFIFO  =4097;
    static public final int IOCTL501_FLOW_CONTROL=4098;
    static public final int IOCTL501_SETCHNL_CFGEXT =4099;

    /* channel configuration ioctl sub-codes */
    static public final int IOCTL501_SETBAUD     =1;
    /**
     * Sub-codes of the configuration ioctl, a separate set from the ioctl numbers above. 12 and 13
     * reuse the values of IOCTL501_BREAK and IOCTL501_CHANGE. The CTS and RTS settings below also
     * start at 1, so a value alone does not show which set it belongs to.
     */
    static public final int IOCTL501_SETTXWM     =2;
    static public final int IOCTL501_SETRXWM     =3;
    static public final int IOCTL501_SETTIMEOUT  =4;
    static public final int IOCTL501_SET_TS      =5;
    static public final int IOCTL501_SET_TL      =6;
    static public final int IOCTL501_SETBASECLOCK=12;
    static public final int IOCTL501_SETCHARDLY  =13;
    static public final int IOCTL501_SETFRAMEDLY =14;
    /** CTS Setting: Equivalent to RTS_NO_CHANGE, for when port_set_fc_config called */
    static public final int IOCTL501_CTS_NO_CHANGE=1;
    /** CTS Setting: Ignore CTS value, the port always transmits */
    static public final int IOCTL501_CTS_IGNORE   =2;
    /** CTS Setting: When CTS is low, wait before transmitting */
    static public final int IOCTL501_CTS_AUTOFLOW =3;
    /** RTS Setting: Equivalent to CTS_NO_CHANGE, for when port_set_fc_config called */
    static public final int IOCTL501_RTS_NO_CHANGE=1;
    /** RTS Setting: RTS pin is always low */
    static public final int IOCTL501_RTS_PIN_LOW=2;
    /** RTS Setting: RTS pin is always high */
    static public final int IOCTL501_RTS_PIN_HIGH=3;
    /** RTS Setting: RTS pin is high only when data is transmitted during normal timing */
    static public final int IOCTL501_RTS_AUTOFLOW_NORMAL_TIMING  =4;
     /** RTS Setting: RTS pin is high only when data is transmitted during gated timing */
    static public final int IOCTL501_RTS_AUTOFLOW_GATED_TIMING =5;
    
    /**
     * Holds constants only and is never instantiated.
     */
    private Drv501()
    {
    }
}
