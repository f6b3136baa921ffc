package com.branorio.daqlib.drv3XX;

/**
 * Container class with consts used in the cal of the AO[364] driver
 */
public class Drv364
{

    public static final int AO364_CHAN = 4;

    /**
     * Equals AO364_CHAN - 1, so masking a channel number yields 0 to 3; this only works while the
     * channel count is a power of two.
     */
    public static final int AO364_CHAN_MASK = 0x03;

    /**
     * 0x800 = 2048.
     */
    public static final int AO364_INFOSZ = 0x800;			// C2/C3 package: info store area size

    public static final int AO364_BASE_66 = 66000000;		// C2/C3 package: DDS base frequency for 66MHz clock

    /**
     * 264000000 is four times AO364_BASE_66.
     */
    public static final int AO364_PLL_BASE = 264000000;		// C2/C3 package: PLL base frequency for 66MHz clock

    // DAC resolution in bits
    public static final int AO364_DAC_RES = 16;   

    public static final double AO364_SPAN = 28.6;	// -14.3 <--->  +14.3V range

    /**
     * The offset is half the span, giving the symmetric -14.3 to +14.3 V range.
     */
    public static final double AO364_OFFSET = 14.3;

    /**
     * 28.6 / 65535 = 0.000436408..., one DAC count in volts.
     */
    public static final double AO364_STEP = 0.0004364080262455177;			// span / (2^16 - 1)

    // ODAC resolution in bits
    public static final int AO364_ODAC_RES = (AO364_DAC_RES + 4);   
    
    public static final double AO364_ODAC_SPAN = 28.6;	// -14.3 <--->  +14.3V range	
        
    public static final double AO364_ODAC_OFFSET = 14.3;	
    
    public static final double AO364_ODAC_STEP = AO364_ODAC_SPAN / ((1 << AO364_ODAC_RES) - 1);	// span / (2^20 - 1)
    
    /**
     * Same value as AO364_STEP.
     */
    public static final double AO364_ODAC_STEP16 = 0.0004364080262455177;	// span / (2^16 - 1)

    
    public static final int AO364_DEV_MODEL = 0x0364;		// model for user settings API

    // Driver device-related constants
    public static final int AO364_DMAPCV = 65999;

    public static final int AO364_DAC_CH = 16;				// max DAC buffer entries

    /**
     * 0x7fff = 32767, one count below half of the 65536 codes.
     */
    public static final int AO364_DAC_MIDSCALE = 0x7fff;	// 16-bit mid-scale 

    /**
     * 0x7ffff = 524287, one count below half of 2^20.
     */
    public static final int AO364_ODAC_MIDSCALE = 0x7ffff;	// 20-bit ODAC mid-scale

    public static final int AO364_DAC_M14 = 687;

    public static final int AO364_DAC_P14 = 64848;

    public static final int AO364_ODAC_M14 = 11000;

    public static final int AO364_ODAC_P14 = 1037576;
    
    
    // PLL constants
    public static final int AO364_PLL = 4;

    /**
     * WaveformParam364 rejects frequencies outside AO364_MINCLFRQ to AO364_MAXCLFRQ.
     */
    public static final double AO364_MAXCLFRQ = 200000.0;

    public static final double AO364_MINCLFRQ = 1.52587890625e-05;	// 1 / 65536 Hz

    public static final int AO364_MINQUANT = 1000000;
    
    public static final int AO364_MAXQUANT = 16500000;

    public static final int AO364_C3PLL0_CFG_R = 27;

    public static final int AO364_C3PLL0_CFG_C = 0;

    public static final int AO364_C3PLL0_CFG_I = 1;
	
    //  PLL0 block settings
    public static final int AO364_C3PLL0_M = 16;

    public static final int AO364_C3PLL0_N = 4;

    public static final int AO364_C3PLL0_C0 = 1;

    public static final int AO364_C3PLL0_C2 = 1;

    public static final int AO364_C3PLL0_VCO_POST = 1;


    public static final int AO364_C3PLL1_CFG_R = 27;

    public static final int AO364_C3PLL1_CFG_C = 0;

    public static final int AO364_C3PLL1_CFG_I = 1;

	
    //  PLL1 block settings
    public static final int AO364_C3PLL1_M = 46;

    public static final int AO364_C3PLL1_N = 13;

    public static final int AO364_C3PLL1_C0 = 87;

    public static final int AO364_C3PLL1_C2 = 1;

    public static final int AO364_C3PLL1_VCO_POST = 1;

    // Cal constants
    // /////// start ioctl entry points (IOCTL364)
    public static final int IOCTL364_SETCFG				=(	0x08);
    public static final int IOCTL364_RSV0				=(	0x09);
    public static final int IOCTL364_RSV1				=(	0x0A);
    public static final int IOCTL364_START				=(	0x0B);
    public static final int IOCTL364_RSV2				=(	0x0C);
    public static final int IOCTL364_DIO				=(	0x0D);
    public static final int IOCTL364_SETEXT				=(	0x0E);
    public static final int IOCTL364_RW_XEEPROM			=(	0x0F);	// handles external eeprom requests

    // /////// start iocal entry points
    public static final int IOCTL364_SET_WF				=(	0x1001);
    public static final int IOCTL364_SET_AWF			=(	0x1002);
    public static final int IOCTL364_WRITE_AWF			=(	0x1003);
    public static final int IOCTL364_SELECT_AWF			=(	0x1004);
    public static final int IOCTL364_SET_SWEEP			=(	0x1005);
    public static final int IOCTL364_SET_OWF			=(	0x1006);	
    public static final int IOCTL364_WRITE_OWF			=(	0x1007);	
    
    public static final int IOCTL364_SET_CLKS			=(	0x1008);	//	requests to setup PLL clocks of provided HZ values
    public static final int IOCTL364_SET_WF_CL			=(	0x1009);	//	closed-loop waveform settings interface, trigger-ready
    								
    public static final int IOCTL364_SET_PLL  			=(	0x100a);	//	requests to setup PLL clocks of provided multiple/divider values (mult* 2**mult_pwr / div*2**div_pwr...)
  	
    // ////////device configuration flags. used for start operation and EEPROM configuration
    public static final int AO364CFG_OTRG_EDGE		= (0x1 << 29);	// otrg edge (EXC, PCI only)	0
    public static final int AO364CFG_TRG_EDGE		= (0x1 << 28);	// trigger edge (EXC, PCI only) 0	

    /**
     * Values 1 to 7 form a 3-bit field in bits 8-10; pick one rather than OR several, since
     * SYNC1_L | ALT0_C gives 0x7 << 8, which is CONT_L.
     */
    public static final int AO364CFG_OTRG_CONT_L	= (0x7 << 8);	// otrg is continuous, level	0
    public static final int AO364CFG_OTRG_SYNC3_L	= (0x6 << 8);	// otrg is from sync input #3, level	
    public static final int AO364CFG_OTRG_SYNC1_L	= (0x4 << 8);	// otrg is from sync input #1, level	
    public static final int AO364CFG_OTRG_ALT0_C	= (0x3 << 8);	// otrg is from alt input #0, change	
    public static final int AO364CFG_OTRG_DIO1_C	= (0x2 << 8);	// otrg is from digital input #1, change	
    public static final int AO364CFG_OTRG_SW_C		= (0x1 << 8);	// otrg is software or automatic ?, change	

    /**
     * Same 3-bit encoding shifted to bits 0-2, so one OTRG and one TRG value combine, e.g.
     * OTRG_CONT_L | TRG_CH0_L = 0x707.
     */
    public static final int AO364CFG_TRG_CH0_L		= (0x7 << 0);	// trigger is from channel #0, level	
    public static final int AO364CFG_TRG_SYNC3_L	= (0x6 << 0);	// trigger is from sync input #3, level	
    public static final int AO364CFG_TRG_SYNC1_L	= (0x4 << 0);	// trigger is from sync input #1, level	
    public static final int AO364CFG_TRG_ALT0_C		= (0x3 << 0);	// trigger is from alt input #0, change	
    public static final int AO364CFG_TRG_DIO1_C		= (0x2 << 0);	// trigger is from digital input #1, change	
    public static final int AO364CFG_TRG_SW_C		= (0x1 << 0);	// trigger is software or automatic ?, change	

    // ////// new clock definitions (c2/3)
    public static final int AO364CFG_OCLK_DIO1		= (0x4 << 8);	// oclk is from digital input #1
    public static final int AO364CFG_OCLK_DIO0		= (0x3 << 8);	// oclk is from digital input #0
    public static final int AO364CFG_OCLK_DAC		= (0x2 << 8);	// oclk is from DAC internal clock
    public static final int AO364CFG_OCLK_PLL		= (0x1 << 8);	// oclk is from PLL (number of PLL 0 if { bit-16} a zero, otherwise PLL 1)	
    /**
     * Zero: a field left clear selects the software source.
     */
    public static final int AO364CFG_OCLK_SW		= (0x0 << 8);	// oclk is from software trig (automatic)	
    public static final int AO364CFG_CLK_SYNC2_L	= (0x7 << 0);	// pacer is from sync #2, level	
    public static final int AO364CFG_CLK_SYNC0_L	= (0x5 << 0);	// pacer is synchronous from SYNC0 active LEVEL(manual)	
    public static final int AO364CFG_CLK_ALT0_L		= (0x4 << 0);	// pacer is from alt input #0, level	
    public static final int AO364CFG_CLK_TMR_L		= (0x3 << 0);	// pacer is autonomous from SYNC0 "pad" in reload tmr mode	
    public static final int AO364CFG_CLK_DIO0_C		= (0x2 << 0);	// pacer is from digital input #0, change	
    public static final int AO364CFG_CLK_PLL_C		= (0x1 << 0);	// pacer is from PLL (number of PLL 0 if { bit-16} a zero, otherwise PLL 1) 
    public static final int AO364CFG_CLK_SW			= (0x0 << 0);	// pacer is from software trig (automatic)	
								
								
    /**
     * PGA codes use bits 8-9 and the channel 0 sync codes bits 4-5, again overlapping fields
     * above.
     */
    public static final int AO364CFG_PGA_1_2		= (0x3 << 8);	// PGA is 1:2 gain (EXC only) 
    public static final int AO364CFG_PGA_1_5		= (0x2 << 8);	// PGA is 1:5 gain (EXC only) 
    public static final int AO364CFG_PGA_1_10		= (0x1 << 8);	// PGA is 1:10 gain (EXC only)	
								
    public static final int AO364CFG_CH0_SYNC3		= (0x3 << 4);	// channel #0 latches in SYNC#3 edge	
    public static final int AO364CFG_CH0_SYNC1		= (0x1 << 4);	// channel #0 latches in SYNC#1 edge

    public static final int AO364CFG_CLKOUT_CH0		= (0x3 << 0);	// post divider is from channel 0
    public static final int AO364CFG_CLKOUT_SYNC2	= (0x2 << 0);	// clock out is from SYNC #2 edge
    public static final int AO364CFG_CLKOUT_SYNC0	= (0x1 << 0);	// clock out is from SYNC #0 edge (manual)

    // ////// waveform control flags
    public static final int AO364CFG_WF_SHAPE		= (0x1 << 5);	// set/update shape of AO waveform
    public static final int AO364CFG_WF_TIME		= (0x1 << 4);	// set/update duration of AO waveform
    public static final int AO364CFG_WF_PHASE		= (0x1 << 3);	// set/update phase of AO waveform	
    public static final int AO364CFG_WF_OFFS		= (0x1 << 2);	// set/update offset of AO waveform	
    public static final int AO364CFG_WF_SPAN		= (0x1 << 1);	// set/update span	of AO waveform
    public static final int AO364CFG_WF_FREQ		= (0x1 << 0);	// (re) set freq of waveform	

    // ////// waveform definitions
    public static final int AO364_WF_BLK_SZ			= (0x100);		// waveform line length divider and max data block size
    public static final int AO364_WF_SZ				= (0x1000);		// total waveform shape size

    /**
     * 0x100 << 16 sets bit 24; DDS is 0, so leaving the bit clear selects DDS.
     */
    public static final int AO364CFG_WF_PLL			= (0x100 << 16);	// use PLL1 for waveform generation	
    public static final int AO364CFG_WF_DDS			= (0x0 << 16);		// use DDS for waveform generation

    /**
     * Shape word: bits 0-1 choose the type (0 custom to 3 ramp), bits 2, 4 and 5 are modifiers.
     * INVERT and MIRROR share values with WF_SHAPE and WF_TIME, so shape and control flags belong
     * in different words.
     */
    public static final int AO364CFG_WF_INVERT		= (0x1 << 5);
    public static final int AO364CFG_WF_MIRROR		= (0x1 << 4);
    public static final int AO364CFG_WF_PULSE		= (0x1 << 2);
    public static final int AO364CFG_WF_RAMP		= (0x3 << 0);
    public static final int AO364CFG_WF_SAW			= (0x2 << 0);
    public static final int AO364CFG_WF_SINE		= (0x1 << 0);
    public static final int AO364CFG_WF_CUSTOM		= (0x0 << 0);

    // ////// sweep types definitions
    public static final int AO364_SWEEP_STOP		= (0x1 << 21);
    public static final int AO364_SWEEP_N_PER		= (0x1 << 20);
    public static final int AO364_SWEEP_PHASE		= (0x1 << 19);
    public static final int AO364_SWEEP_OFFS		= (0x1 << 18);
    public static final int AO364_SWEEP_AMPL		= (0x1 << 17);
    public static final int AO364_SWEEP_FREQ		= (0x1 << 16);
    /**
     * 0x000F0000: all four parameter sweeps, without N_PER or STOP.
     */
    public static final int AO364_SWEEP_ALL			= (AO364_SWEEP_FREQ | AO364_SWEEP_AMPL | AO364_SWEEP_OFFS | AO364_SWEEP_PHASE);

    /**
     * Bit 2, ORable with one of the direction codes 0-3 below; UP is 0 and so the default.
     */
    public static final int AO364_SWEEP_CONT		= 0x4;
    public static final int AO364_SWEEP_UP			= 0x0;
    public static final int AO364_SWEEP_DN			= 0x1;
    public static final int AO364_SWEEP_UPDN		= 0x2;
    public static final int AO364_SWEEP_DNUP		= 0x3;

    // PLL clock frequency limits
    public static final int AO364_MAXPLLCLFRQ = 16500000;

    public static final int AO364_MINPLLCLFRQ = 10000;		

	
    public static final int AO364_MAXPLL_CLKDIV = 512;


    // /////// C3 family / new PLLs support data structure definitions
    // PLL is defined by division and multiplier factors
    public static final int C3PLL_MIN_N = 2;

    public static final int C3PLL_MAX_N = 510;

    public static final int C3PLL_MIN_M = 2;

    public static final int C3PLL_MAX_M = 510;

    public static final double C3PLL_MIN_VCO = 600000000;

    public static final double C3PLL_MAX_VCO = 1300000000;

    /**
     * Aliases AO364_BASE_66, so changing that constant moves the C3 PLL base too.
     */
    public static final int C3PLL_BASE = AO364_BASE_66;

    /**
     * Private: constants only, no instances.
     */
    private Drv364()
    {
        
    }
}
