package com.branorio.daqlib.drv5XX;

/**
 * Drv566 <P>This file contains constants related to the
 * Drv566 implementation. <P>The FIFO ioctl's use these constants in the UxBDaqExIoctl value structure
 * VALUE[] and RESULT[] arrays. <P>The following are the value structure field names used by the (commands).
 * <P>All WRITE_FIFO functions require a FIFO number (0 for RX, 0-14 for TX). <P>1.
 * SET_CFG   : This function is used to enable/disable the different user TX/RX fifos and configure
 * parameters. <P>DATATHREAD().value[0]    = Fifo Number <P>VALUE [1] <P>Bit 0         = Disable PTP Mode
 * (not supported by the 566)     <BR>Bit 1         = Timestamp Type (not supported by the 566)
 * <BR>Bits 2  - 7   = Reserved (0) <BR>Bits 8  - 15  = Clock Source        <P>This sets the Gap/Timestamp
 * Clock source <P>Bits 16 - 23  = Resolution          <P>These bits set the Gap/Timestamp resolution which
 * is either the period or the period/2. <P>Bits 24 - 31  = Reserved (0) <P>VALUE [2] <P>Bits 0  - 1  =
 * Commanded Protocol (not used) <BR>Bit 2         = Information Transfer Format (not used)
 * <BR>Bits 3  - 5   = Timestamp Clock Source (not used) <BR>Bit 6         = Enable Variable Gap Detection
 * <BR>Bits 7  - 8   = Commanded Parity Mode <BR>Bits 9  - 15  = Reserved (0) <BR>Bits 16 - 17  =
 * Commanded Data Rate <BR>Bits 18 - 19  = Commanded Operation Mode <BR>Bits 20 - 31  = Reserved (0)
 * <PRE>DATATHREAD().value[0] is set to fifo number DATATHREAD().value[1] = Bit Meaning
 * =================================== 0X00000000<BR>0X000F0000 Resolution 0X0000FF00 Clock Source
 * DATATHREAD().value[2] = Bit Meaning =================================== 0X00000000<BR>0X00000003
 * Protocol 0X00000300 Parity Bit 0X00030000 Rate 0X000C0000 Mode<BR></PRE>Where: Resolution: 00 = 1 uS
 * (*TX/RX FIFO)<BR>1111 = sched clock RX sched &amp; gap (*TX GAP CLK/2) Clock Source: 0000 Sched
 * clock<BR>0001 - 0100 Reserved<BR>0101 20 MHz clock<BR>0110 Reserved<BR>0111 IRIG Reference
 * clock<BR>1000 PTP clk<BR>1001 Sync, IRIG CHANGE OUTPUT VTWST fail (CHNL2 ONLY) <BR>1001 RX:
 * IRIG/SCHED GAP clk<BR>1010 - 1111 Reserved<BR>Protocol: 00 ROUTER 429<BR>01 NO ROUTER 429<BR>10 ROUTER
 * MULTI 429<BR>11 NO ROUTER MULTI 429<BR>Parity Bit: 00 Disable<BR>01 ODD<BR>10 EVEN<BR>Rate: 00 High
 * Speed<BR>10 Low Speed<BR>Mode: 00 Reserved (2 values)<BR>10 TX<BR>11 RX<BR>Bit 2: 0 429/429C TYPE1
 * Protocol<BR>1 429C TYPE2 Protocol<BR>BIT 3: 0 SDI Ignored<BR>1 SDI Enabled<BR>BIT 4: 0 XBIT ENABLED 1
 * XBIT DISABLED<BR>BIT 5: 0 RX ALL FRAMES, TX FEW = 1<BR>1 RX ALL FRAMES, TX FEW = 0 (SPEC)<BR>BIT 6:
 * 0 NORMAL GAP SPECIFICATION<BR>1 SHORT GAP SPECIFICATION<BR>Bit 7: 0 Timer enabled H/<BR>w version
 * register 1 Timer disabled H/<BR>w version register<BR>BITS 8..10 Sched data translation buffer size
 * enable (00 1 word, 01 2words, 10 3words, 11 n/a)<BR>DATATHREAD().value[3] = Commanded number of
 * schedule<BR>DATATHREAD().value[4] = Commanded number of lbl filter<P>2. SET_TX_WM : This function is
 * used to set the TX watermark FIFO depth value. <P>DATATHREAD().value[0] = Tx Fifo Number
 * DATATHREAD().value[1] = FIFO Depth DATATHREAD().value[2] = 0 (not used)     <P>DATATHREAD().result[0]
 * = MIN, MAX returned <P>3. SET_RX_WM : This function is used to set the RX watermark FIFO depth value.
 * <P>DATATHREAD().value[0] = RX FIFO number DATATHREAD().value[1] = FIFO Depth DATATHREAD().value[2] =
 * 0     <P>DATATHREAD().result[0] = MIN, MAX returned <P>4. SET_TIMEOUT : This function is used to set
 * the RX FIFOs timeout value. <P>DATATHREAD().value[0] = RX FIFO Timeout DATATHREAD().value[1] = 0  
 * DATATHREAD().value[2] = 0                   <P>5. READ_FIFO : This function is used to read data from
 * the specified FIFO.                                     <P>DATATHREAD().value[0] = FIFO Number
 * <P>DATATHREAD().value[1] = Number of Words DATATHREAD().value[2] = Uindx DATATHREAD().value[3] =
 * Swindx                                  <P>DATATHREAD().result[0] = Number of 32 bit words read <P>6.
 * WRITE_FIFO : This function is used to write data to the specified FIFO. <P>DATATHREAD().value[0] =
 * FIFO Number DATATHREAD().value[1] = Number of words DATATHREAD().value[2] = U1indx
 * DATATHREAD().value[3] = U2indx                        <P>DATATHREAD().result[0] = Number of 16 bit
 * words written <P>7. READ_CHNL : This function is used to read data from the specified Channel.
 * <P>DATATHREAD().value[0] = FIFO Number DATATHREAD().value[1] = Number of Words DATATHREAD().value[2]
 * = Uindx DATATHREAD().value[3] = Swindx                                 <P>DATATHREAD().result[0] =
 * Number of 32 bit words read <P>8. WRITE_CHNL : This function is used to write data to the specified
 * Channel. <P>DATATHREAD().value[0] = FIFO Number DATATHREAD().value[1] = Number of words
 * DATATHREAD().value[2] = U1indx DATATHREAD().value[3] = U2indx                        <P>DATATHREAD().
 * result[0] = Number of 16 bit words written <P>9. SET_CHNL_MODE<P>DATATHREAD().value[0] = FIFO Number
 * DATATHREAD().value[1] = Mode  -0 TX mode   -1 RX mode   -2 PTP mode<P>10. START                 :
 * This function is used to start an operation. <BR>The information passed in the value structure
 * specifies the desired action.  <BR>The currently supported action is AR_START_UINT_DIGITIZE.
 * <P>DATATHREAD().value[0] =                        <P>Bits 0 - 31                     Action : This 32
 * bit unsigned integer value indicates the action to initiate; the currently supported     action is
 * AR_START_UINT_DIGITIZE. <P>11. STOP                  :  This function is used to stop a     
 * giving operation. <P>DATATHREAD().value[0] =                        <P>Bits 0 - 31      Action: This
 * 32 bit unsigned integer value indicates the action to stop; the currently supported      action is
 * AR_STOP_UINT_DIGITIZE.                            <P>12. SCHED                :  Loads the time
 * schedule<BR>This function is used to Load the time schedule buffer.                             
 * <P>DATATHREAD().value[0] = Timeslot Number DATATHREAD().value[1] = FIFO Number
 * DATATHREAD().value[2] = Lbl                   DATATHREAD().value[3] = NumWords                    
 * DATATHREAD().value[4] = Offset Pointer                         <P>DATATHREAD().result[0] = Number
 * of 16 bit words read                          <P>13. FILTER   :   This function is used to load the
 * Label Filter table. <P>DATATHREAD().value[0] = Uindx1            <BR>DATATHREAD().value[1] = Uindx2
 * <BR>DATATHREAD().value[2] = Lbl                    <P>DATATHREAD().result[0] = Number of 32 bit words
 * retrieved or 0 if an error indicated.           <P>DATATHREAD().result[1] = Not used.  <BR>DATATHREAD
 * ().result[2] = Not used.  <BR>DATATHREAD().result[3] = Table Entry -2    <BR>DATATHREAD().result[4]
 * = Table Entry -1    <BR>DATATHREAD().result[5] = Table Entry -0<P>14. AR566_SETCLK <P>DATATHREAD().
 * value[0] = New RX CLOCK RATE DATATHREAD().value[1] = New TX CLOCK RATE DATATHREAD().value[2] = Filter
 * Throttling enable
 */
public class Drv566 {
    /**
     * Holds constants only, so it is never instantiated.
     */
    private Drv566() {
    }

    /**
     * ================================ General Constants =================================
     * Initialized to Default Values
     */
    public static final int AR566_TXFIFOSIZE = 256;
    /**
     * The TX FIFO, RX FIFO, label filter, schedule and schedule data sizes are separate constants
     * that all happen to be 256. Changing one does not change the others.
     */
    public static final int AR566_RXFIFOSIZE = 256;
    public static final int AR566_LBLFILTSIZE = 256;
    public static final int AR566_SCHEDSIZE = 256;
    public static final int AR566_SCHEDDATASZ = 256;
    /**
     * Configuration
     * Bitmapped/Bit Definitions
     */
    public static final int AR_RATEHIGH = 0x1;
    /**
     * Rate uses bit 0 and low rate is zero. Test for low rate by checking that AR_RATEHIGH is
     * clear, not by masking with AR_RATELOW.
     */
    public static final int AR_RATELOW = 0x0;
    /**
     * Odd and even parity are separate bits (bit 1 and bit 2). Parity off is zero, which means
     * neither bit is set.
     */
    public static final int AR_PARITYODD = 0x2;
    public static final int AR_PARITYEVEN = 0x4;
    public static final int AR_PARITYOFF = 0x0;
    /**
     * Every *_DISABLED value here is zero. A disabled option is expressed by leaving its bit out,
     * and the *_ENABLED values are ORed together.
     */
    public static final int AR_SDI_ENABLED = 0x8;
    public static final int AR_SDI_DISABLED = 0x0;
    public static final int AR_XBIT_ENABLED = 0x10;
    public static final int AR_XBIT_DISABLED = 0x0;
    public static final int AR_FEW_ENABLED = 0x20;
    public static final int AR_FEW_DISABLED = 0x0;
    public static final int AR_SHORTGAP_ENABLED = 0x40;
    public static final int AR_SHORTGAP_DISABLED = 0x0;
    public static final int AR_TIMESTAMP_ENABLED = 0x80;
    public static final int AR_TIMESTAMP_DISABLED = 0x0;
    public static final int AR_SLOWSLEW_ENABLED = 0x100;
    public static final int AR_SLOWSLEW_DISABLED = 0x0;

    public static final int AR_SDIMASK0 = 0x200; // bitmap defines for auto SDI generation
    public static final int AR_SDIMASK1 = 0x400;
    /**
     * Shift for a two-bit SDI value. 1 << 9 = 0x200 = AR_SDIMASK0, 2 << 9 = 0x400 = AR_SDIMASK1,
     * and 3 << 9 = 0x600 sets both.
     */
    public static final int AR_SDIMASKOFFSET = 9;

    public static final int AR_LB_CHECK_PARITY = 0x1000; // label check for parity

    // add rx time stamp at end of message
    public static final int AR_ADD_TIMESTAMP = 0x2000; // timestamp rx messages

    /**
     * shift count for bit count defns in FRCNT register
     */
    public static final int FRCNT_COUNT_OFFSET = 14;

    /**
     * parity error action
     * range : coded v0v1
     */
    public static final int FRCNT_COUNT_ALL = (0 << FRCNT_COUNT_OFFSET); // count all messages
    /**
     * The count mode is a two-bit code in bits 14-15. ALL is 0, GOOD is 0x4000, FIFO is 0x8000 and
     * TRIGGER is 0xC000, so only one of them can be chosen.
     */
    public static final int FRCNT_COUNT_GOOD = (1 << FRCNT_COUNT_OFFSET); // count only if no parity error(s)
    public static final int FRCNT_COUNT_FIFO = (2 << FRCNT_COUNT_OFFSET); // action based on fifo
    public static final int FRCNT_COUNT_TRIGGER = (3 << FRCNT_COUNT_OFFSET); // action based on trigger
    /**
     * Bit 16, just above the two-bit count field.
     */
    public static final int FRCNT_COUNT_PAR_ERR = (1 << 16); // vvv - invert high order count bit


    public static final int AR_ALLOW_ZERO_LBL = 0x008000;

    public static final int AR_ALLOW_FIFO_HIGH = 0x010000;


    /**
     * scheduler timeslot units
     */
    public static final int AR_SCHED_PSDISABLED = 0x000000; // disable scheduler pulse
    /**
     * The pulse source is a two-bit code in bits 20-21: 0x100000 = 1 << 20, 0x200000 = 2 << 20 and
     * 0x300000 = 3 << 20. Disabled is zero, so choose exactly one of these values.
     */
    public static final int AR_SCHED_PS100us = 0x100000; // 100us pulse
    public static final int AR_SCHED_PSTB0 = 0x200000; // pulse from time base 0
    public static final int AR_SCHED_PSTB1 = 0x300000; // pulse from time base 1

    /**
     * separate fifo pulse max freq for test only !!!
     */
    public static final int AR_FIFO_PSTB0 = (AR_SCHED_PSTB0 >> 1); // fifo pulse freq = tb0 freq / 2
    public static final int AR_FIFO_PSTB1 = (AR_SCHED_PSTB1 >> 1); // fifo pulse freq = tb1 freq / 2

    /**
     * These are plain selector values, 0 and 1, not bit flags.
     */
    public static final int AR_SCHEDULER_RATE = 0x0; // optional 29 exit rate for scheduler
    public static final int AR_FIFO_RATE = 0x1; // optional 29 exit rate for fifo's


    /**
     * Enumeration
     */
    public static final int AR_ENABLE_TX = 0x0100; // Enable TX FIFO 0x0F
    /**
     * Each AR_ENABLE_* flag takes one bit, from bit 8 (0x0100) up to bit 15 (0x8000), so they can
     * be ORed together in one value.
     */
    public static final int AR_ENABLE_RX = 0x0200; // Enable RX FIFO 0x00
    public static final int AR_ENABLE_SCHEDULER = 0x0400; // Enable the scheduler
    public static final int AR_ENABLE_LOOPBACK = 0x0800; // Enable Internal Loop Back
    public static final int AR_ENABLE_FILTER = 0x1000; // Enable Label Filter
    public static final int AR_ENABLE_RXFIFO = 0x2000; // Enable the receive FIFOs
    public static final int AR_ENABLE_TXFIFO = 0x4000; // Enable the transmit FIFOs
    public static final int AR_LOGIC_LOOPBACK = 0x8000; // Enable Logic Loop Back

    /**
     * Setfilter commands
     * Bitmapped/Bit Definitions
     */
    public static final int AR_SETFILTER_PUT = 0x0001; // Sets a filter value
    /**
     * The filter and schedule command sets share 0x1, 0x2 and 0x10, so a value alone does not tell
     * which table it targets. PUT and GET are separate bits.
     */
    public static final int AR_SETFILTER_GET = 0x0002; // Gets a filter value
    public static final int AR_SETFILTER_FILL_TABLE = 0x0010; // Fill all label filters before 1st use??

    /**
     * Setsched commands
     * Bitmapped/Bit Definitions
     */
    public static final int AR_SETSCHED_PUT = 0x0001; // Sets a schedule timeslot value
    public static final int AR_SETSCHED_GET = 0x0002; // Gets a schedule timeslot value
    public static final int AR_SETSCHED_DATA_ONLY = 0x0004; // A data transfer only operation, no cfg change
    public static final int AR_SETSCHED_FILL_TABLE = 0x0010; // Fill all schedule slots??

    /**
     * IOCTL ID's
     */
    public static final int IOCTL566_SETCFG = 0x0001;
    /**
     * IOCTL566_SETCFG through IOCTL566_SETCLK (1 to 14) follow the numbering of the commands in
     * the class description. Keep both in step if one is renumbered.
     */
    public static final int IOCTL566_SETTXWM = 0x0002;
    public static final int IOCTL566_SETRXWM = 0x0003;
    public static final int IOCTL566_SETTIMEOUT = 0x0004;
    public static final int IOCTL566_READ_FIFO = 0x0005;
    public static final int IOCTL566_WRITE_FIFO = 0x0006;
    public static final int IOCTL566_READ_CHNL = 0x0007;
    public static final int IOCTL566_WRITE_CHNL = 0x0008;
    public static final int IOCTL566_SETCHNL_MODE = 0x0009;
    public static final int IOCTL566_START = 0x000A;
    public static final int IOCTL566_STOP = 0x000B;
    public static final int IOCTL566_SCHED = 0x000C;
    public static final int IOCTL566_FILTER = 0x000D;
    public static final int IOCTL566_SETCLK = 0x000E;
    /**
     * STATUS, CHANGE and SETCHNL_CFG have no entry in the class description, and the last two lie
     * outside the 1-15 run.
     */
    public static final int IOCTL566_STATUS = 0x000F;
    public static final int IOCTL566_CHANGE = 0x0021;
    public static final int IOCTL566_SETCHNL_CFG = 0x1001;

    /**
     * TXSCC BITs
     */
    //Transmitter Systems Channel Configuration (TXSCC) bits for Channel Modules
    public static final int AR566_TXSCC_ERR0 = 0x80000000; // Parity Error
    /**
     * ERR0 above is bit 31, which makes it a negative int. Test it with (x & AR566_TXSCC_ERR0) !=
     * 0, never with > 0.
     */
    public static final int AR566_TXSCC_ECO = 0x01000000; // End Of Channel Overrun
    public static final int AR566_TXSCC_ME = 0x00800000; // Memory Overflow
    public static final int AR566_TXSCC_EO = 0x00400000; // Trigger Error. Time exceeded while waiting for Trigger.
    public static final int AR566_TXSCC_PS1 = 0x00200000; // Pulse Signal 1
    public static final int AR566_TXSCC_PS0 = 0x00100000; // Pulse Signal 0
    /**
     * The PS_* values are two-bit codes, not masks. With PS1 at bit 21 and PS0 at bit 20, the code
     * is (x >> 20) & 3, so 0x00300000 gives 3 = AR566_TXSCC_PS_PS1.
     */
    public static final int AR566_TXSCC_PS_DISABLED = 0;
    public static final int AR566_TXSCC_PS_100US = 1;
    public static final int AR566_TXSCC_PS_PS0 = 2;
    public static final int AR566_TXSCC_PS_PS1 = 3;
    public static final int AR566_TXSCC_RSV1 = 0x00080000; // TX Frequency Select 1
    public static final int AR566_TXSCC_RSV0 = 0x00040000; // TX Frequency Select 0
    public static final int AR566_TXSCC_MA = 0x00020000; // Memory Allocation 0=32k, 1=2x15.5k words
    public static final int AR566_TXSCC_RC = 0x00010000; // Reset TX Channel
    public static final int AR566_TXSCC_TD15 = 0x00008000; // Enable New Data through Timeslot
    public static final int AR566_TXSCC_TD0 = 0x00000001; // First and Last Timeslot
}
