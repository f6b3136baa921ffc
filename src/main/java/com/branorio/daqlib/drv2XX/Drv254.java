/*
 * Holds the AC254 series constants: channel, DAC and ADC counts, full-scale spans and steps, clock
 * rates, gain multipliers and codes, acquisition-data offsets, ioctl numbers, acquisition modes
 * and register offsets. The class has no state and cannot be instantiated, so callers read the
 * fields directly. WaveFormParameters254 is one such caller: it uses AI254_STEP, AI254_CLOCK33 and
 * the gain codes to scale raw waveform levels and zero-crossing counts.
 */
package com.branorio.daqlib.drv2XX;

public class Drv254 {

	/********************************************************************************************************************/
    /***   fundamental parameters for AC254 series base all at unity gain
    /********************************************************************************************************************/
	// number of channels
	public static final int AI254_CHAN			= 4;
	/**
	 * The four DACs match the four write registers AI254_AOUT0_WR to AI254_AOUT3_WR further down.
	 */
	public static final int AI254_DACS			= 4;
	public static final int AI254_ADCS			= 2;
	// full scale values
	public static final float  AI254_SPAN		= 80.0f;	// (-40v, +40v)
	/**
	 * The offset is half of AI254_SPAN, so the span is split evenly either side of zero as the
	 * span comment shows. WaveFormParameters254 uses the same centring in counts by subtracting
	 * 32768 before it multiplies by AI254_STEP.
	 */
	public static final float  AI254_OFFSET		= 40.0f;
	/**
	 * Volts per count, applied by WaveFormParameters254 to count differences: a max minus min of
	 * 1000 counts gives 1000 × 1.22072183e-3 ≈ 1.22 at unity gain.
	 */
	public static final float  AI254_STEP		= 1.22072183e-3f;
	/**
	 * Holds the same value as AI254_STEP.
	 */
	public static final float  AI254_STEP16		= 1.22072183e-3f;
	/**
	 * WaveFormParameters254 divides this rate by the summed zero-crossing counts to get a
	 * frequency.
	 */
	public static final int AI254_CLOCK33		= 33000000;
	public static final int AI254_CLOCK24		= 24000000;	// common clock
	// multipliers
	public static final double AI254_SUM2RMS	= 1.114303027;
	public static final double AI254_AMP2RMS	= 1.414213562;	// 1/0.707108
	//	excitation voltage
	public static final float  AI254_EXC_SPAN	= 20.0f;	// (0v, +20v)
	/**
	 * Half of AI254_EXC_SPAN, the same span-to-offset relation as the input range.
	 */
	public static final float  AI254_EXC_OFFSET	= 10.0f;
	public static final float  AI254_EXC_STEP	= 3.05180437e-4f;
	// gain multipliers
	public static final int AI254_GAINV			= 1;
	public static final int AI254_GAINV_2		= 2;
	public static final int AI254_GAINV_5		= 5;
	public static final int AI254_GAINV_10		= 10;
	// gain codes
	public static final int AI254_GAIN_1		= 0;
	public static final int AI254_GAIN_2		= 1;
	public static final int AI254_GAIN_4		= 2;
	public static final int AI254_GAIN_8		= 3;
	public static final int AI254_GAIN_5		= 2;
	public static final int AI254_GAIN_10		= 3;

	/***************************************************************************************************/
    /** offset for aquisition
    /***************************************************************************************************/
	public static final int  AI254_DIV_CAL	   = 0x000																	;
	/**
	 * These offsets advance in 0x10 steps. AI254_STATUS at 0x018 sits between AI254_DIV_RAW and
	 * AI254_AVG.
	 */
	public static final int  AI254_DIV_RAW	   = 0x010																	;
	public static final int  AI254_AVG		   = 0x020																	;
	public static final int  AI254_ZC		   = 0x030																	;
	/**
	 * From 0x040 on, each 0x10 block holds a pair: a LAST value at the start of the block and a
	 * MAX or MIN value 8 later.
	 */
	public static final int  AI254_LAST_A	   = 0x040 																	;
	public static final int  AI254_MAX_A	   = 0x048 																	;
	public static final int  AI254_LAST_B	   = 0x050 																	;
	public static final int  AI254_MAX_B	   = 0x058 																	;
	public static final int  AI254_LAST_Sa	   = 0x060 																	;
	public static final int  AI254_MIN_A	  = 0x068 																	;
	public static final int  AI254_LAST_Sb	   = 0x070 																	;
	public static final int  AI254_MIN_B	   = 0x078 																	;
	public static final int  AI254_STATUS	   = 0x018																	;
	public static final int  AI254_CHTYPE	   = 0x0F8																	;
	public static final int  AI254_CHNUM	   = 3																			;
	/**
	 * These are single-bit flags, so both excitations can be enabled at once: AI254_ENABLE_EXC_A |
	 * AI254_ENABLE_EXC_B = 0x03.
	 */
	public static final int  AI254_ENABLE_EXC_A   = 0x01																;
	public static final int  AI254_ENABLE_EXC_B   = 0x02																;

	/******************************************************************************************************************/
    //*  ioctl
	/******************************************************************************************************************/
	public static final int IOCTL254_SETCFG		   = 8															;
	/**
	 * The command numbers run 8 to 15 with no gaps and match the IOCTL255 numbers in Drv255 one
	 * for one.
	 */
	public static final int IOCTL254_SETEXC		   = 9															;
	public static final int IOCTL254_GETEXC		   = 10															;
	public static final int IOCTL254_START		   = 11															;
	public static final int IOCTL254_SETWF		   = 12															;		//  Waveform measure
	public static final int IOCTL254_DIO		   = 13															;
	public static final int IOCTL254_GETWF		   = 14															;		//  get the waveform's info

	public static final int IOCTL254_SETEXT		   = 15																	; //  for external sampling clock

	/******************************************************************************************************************/
	//* acquisition modes
	/******************************************************************************************************************/
	public static final int AI254_MODE_INT_5		  = 0														;
	/**
	 * Modes 0 to 5 form INT, EXT and SIM pairs, with the _5 variant on the even code and the _4
	 * variant on the odd one.
	 */
	public static final int AI254_MODE_INT_4		  = 1														;
	public static final int AI254_MODE_EXT_5		  = 2														;
	public static final int AI254_MODE_EXT_4		  = 3														;
	public static final int AI254_MODE_SIM_5		  = 4														;
	public static final int AI254_MODE_SIM_4		  = 5														;

	/******************************************************************************************************************/
	//*  register offset
	/******************************************************************************************************************/
	public static final int AI254_GAIN_A			  = 0x000		/* pack nibble */											;
	/**
	 * Register offsets step by 0x10, with separate GAIN and PHASE registers for A and B.
	 */
	public static final int AI254_GAIN_B			  = 0x010		/* pack nibble */											;
	public static final int AI254_PHASE_A			  = 0x020		/* pack nibble */											;
	public static final int AI254_PHASE_B			  = 0x030		/* pack nibble */											;
	public static final int AI254_PHASE_AUTO		  = 0x040		/* pack nibble */											;
	public static final int AI254_FFIFO			  = 0x050		/* not pack nibble */										;
	/**
	 * There is one write register per DAC counted in AI254_DACS, spaced 0x10 apart.
	 */
	public static final int AI254_AOUT0_WR			  = 0x060		/* DAC 0 */													;
	public static final int AI254_AOUT1_WR			  = 0x070		/* DAC 1 */													;
	public static final int AI254_AOUT2_WR			  = 0x080		/* DAC 2 */													;
	public static final int AI254_AOUT3_WR			  = 0x090		/* DAC 3 */													;

	/**
	 * The private constructor keeps the class a pure holder of constants.
	 */
	private Drv254() {
	}
}
