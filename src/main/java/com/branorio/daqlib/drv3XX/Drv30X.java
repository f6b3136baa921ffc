package com.branorio.daqlib.drv3XX;

/**
 * Driver definitions for the 30X/318 boards.  Used by
 * ChanCfg318.
 *
 */
public class Drv30X {
	/* for Ao301 modes */
	public static final int AO301_POS10  = 0x010000;  /* +10V */
	public static final int AO301_NEG10  = 0x020000;  /* -10V */
	/**
	 * Both range bits; equals RANGE_MASK.
	 */
	public static final int AO301_BI10   = (AO301_POS10 | AO301_NEG10);  /* +/-10V */
	public static final int AO301_OFF    = 0x000000;  /* Off */
	public static final int AO301_ENCOUT = 0x040000;      /* AO301 external clk out */
	public static final int RANGE_MASK   = 0x030000;  /* range bits */
	public static final int AO301_MODESCAN  = 0x000000;  /* select and hold */
	public static final int AO301_MODEFIFO  = 0x080000;  /* Fifo out mode */
	public static final int AO301_MODECONT  = 0x100000;  /* continuous */
	/**
	 * Mode values share bits 19-20; this one sets both.
	 */
	public static final int AO301_MODECYCLE  = 0x180000;  /* continuous - cycle, no fifo */
	public static final int AO301_MODEWFGEN = 0x200000;  /* random wf gen */


	/* Things for 318 */
	//
	/**
	 * Number of internal channel labels.
	 */
	public static final int AO318_CHAN = 8;
	/**
	 * Max subchannels own by a DAC channel.
	 */
	public static final int AO318_ADC_CH = 5;
	/**
	 * Max subchannel DAC channel service requests that can be queued.
	 */
	public static final int AO318_CHANSVC = 5*AO318_CHAN;
	/**
	 * Number of circuit breakers.
	 */
	public static final int AO318_CB_CH = 3;
	/**
	 * Maximum internal individual channel label, 3 bits.
	 */
	public static final int AO318_CH_MASK = AO318_CHAN-1;
	/**
	 * Maximum ADC channel, 3 bits.
	 */
	public static final int AO318_ADC_CHAN_MASK = AO318_CHAN-1;
	//
	// Hard coded ADC parameters.
	/**
	 * Span of ADC range.
	 */
	public static final double AO318_SPAN = (20.);
	/**
	 * Internally defined offset to conversion range.
	 */
	public static final double AO318_OFFSET = 10.;
	/**
	 * ADC conversion step size.
	 */
	public static final double AO318_STEP = AO318_SPAN/65535.;
	//
	public static final double AO318_020_SPAN = (20.);
	public static final double AO318_020_OFFSET = 0.;
	public static final double AO318_020_STEP = AO318_020_SPAN/65535.;
	//
	/**
	 * Default ADC subChannel.
	 */
	public static final int AO318_ADC_DEF = 5;
	/**
	 * Default Circuit Breaker subChannel.
	 */
	public static final int AO318_CB_DEF = 5;
	/**
	 * "Fixed" internal ADCs, as programmed in the device.
	 */
	public static final int AO318_ADC_CH_I = 0;
	/**
	 * Subchannel ids 0-4; the fill order in ChanCfg318 lists them explicitly.
	 */
	public static final int AO318_ADC_CH_A_int = 1;
	public static final int AO318_ADC_CH_B_int = 2;
	public static final int AO318_ADC_CH_A_ext = 3;
	public static final int AO318_ADC_CH_TEMP = 4;
	/**
	 * 7 fits the 3-bit ADC mask; ids 5 and 6 make the conversions in ChanCfg318 throw.
	 */
	public static final int AO318_ADC_CH_UNUSED = 7;
    //
    public static final int AO318_020_ADC_CH_I = 0;
    public static final int AO318_020_ADC_INT_1 = 1;
    public static final int AO318_020_ADC_INT_2 = 2;
    public static final int AO318_020_ADC_CH_EXT = 3;
    //
	/**
	 * Resistor used for current scaling according to V=I*R
	 */
	public static final double AO318_ISH = 0.1;
	public static final double AO318_ISH_020 = 10.0;
	/**
	 * Reference voltage for a/d scaling
	 */
	public static final double AO318_ADC_VREF = 2.5;
	/**
	 * Step sizes of the current ADCs.
	 */
	public static final double AO318_ADC_I_STEP = 2.98027771419852e-07;
	public static final double AO318_ADC_I_STEP_020 = 9.536888685435264e-06;
	/**
	 * Offsets of the current ADCs.
	 */
	public static final double AO318_ADC_I_OFFSET = 0.009765625;
	public static final double AO318_ADC_I_OFFSET_020 = 0.3125;
	public static final double AO318_ADC_V_OFFSET = 16.0;
	/**
	 * 65535 steps span about 32, so with offset 16 the range is about -16..+16.
	 */
	public static final double AO318_ADC_V_STEP = 0.0004882887006942855;

	/**
	 * Raw temperature = (value + 273.15) * 2.45.
	 */
	public static final double AO318_T_SLOPE = 2.45;
	public static final double AO318_T_OFFSET = 273.15;
	/**
	 * Bit in the accumulator register indicates when AO318 calibration output is enabled at end of accumulator.
	 */
	public static final int AO318_ADCCAL_EN = 0x80000000; // bit 31
	/**
	 * Accumulator bits for channel in data word from the AO318.
	 */
	public static final int AO318_ADCCH_SHIFT = 25;  // bit 25 bit-27
	//
	public static final int IOCTL318_WR_PRM = 0x0e;
	/**
	 * Writing intended only for AO318 at the moment
	 */
	public static final int IOCTL318_PRM_SETCB = 1;
	/**
	 * Following request code read data from the device in rsp178buf, and is only for AO318 at the moment
	 */
	public static final int IOCTL318_PRM_GETCB = 3;
	/**
	 * Following request code read CB status data, only for AO318 at the moment
	 */
	public static final int IOCTL318_GET_CB_STAT = 2;
	/**
	 * Change DAC ranges.
	 */
	public static final int AO318_CBCFG_DAC = 1;
	/**
	 * Change ADC CLists
	 */
	public static final int AO318_CBCFG_SETADCCL = 2;
	/**
	 * Change AO318 Circuit Breaker parameter, to write data back into the card.
	 */
	public static final int AO318_CBCFG_SETCB = 4;
	/**
	 * This bit means tell the AO318 to update CB sources
	 */
	public static final int AO318_CBCFG_SETCBSRC = 8;
	/**
	 * 0x01 bit in the Cfg.DIFA word enables A
	 */
	public static final int AO318CFG_DACEN_A = 0x01;
	 //
    /**
     * 0x02 bit in the Cfg.DIFA word enables B
     */
    public static final int AO318CFG_DACEN_B = 0x02;
	//
	/**
	 * Create which subchannel to watch.
	 */
	public static int AO318_MAKE_CL(int iCh,int subCh) {
		// - binds tighter than &, so both masks are 7. Example: iCh 2, subCh 3 gives (2<<3)|3 =
		// 19.
		return ((iCh&AO318_CHAN-1)<<3)|(subCh&AO318_CHAN-1);
	}

	/**
	 * Get the channel number from an prm_getcb read.
	 */
	public static int AO318_GET_R_CH(int argval) {
		// Inverse of the channel part of AO318_MAKE_CL; 19 gives 2.
		return (argval>>3)&AO318_CHAN-1;
	}

	/**
	 * Get the sub-channel number from a data word.
	 */
	public static int AO318_CH_ID(int argval) {
		// >> copies bit 31 into the high bits; the 3-bit mask removes them, leaving bits 25-27.
		return (argval>>AO318_ADCCH_SHIFT)&AO318_ADC_CHAN_MASK;
	}

	//
	/**
	 * Lower source select for path A
	 */
	public static int AO318_CB_A_SEL0(int v) {
		// Values are masked to 2 bits, so 4 encodes as 0. getCircuitBreakerAdcIndex reads the same
		// offsets.
		return (v&0x03)<<8;
	}
	/**
	 * Upper source select for path A
	 */
	public static int AO318_CB_A_SEL1(int v) {
		return (v&0x03)<<10;
	}
	/**
	 * Lower source select for path B
	 */
	public static int AO318_CB_B_SEL0(int v) {
		return (v&0x03)<<12;
	}
	/**
	 * Upper source select for path B
	 */
	public static int AO318_CB_B_SEL1(int v) {
		return (v&0x03)<<14;
	}
	/**
	 * Auto reset bit for path A circuit breakers.
	 */
	public static final int AO318_CB_A_AUTO = 1<<20;
	/**
	 * Auto reset bit for path B circuit breakers.
	 */
	public static final int AO318_CB_B_AUTO = 1<<21;
	//
	/**
	 * Names for CB source selectors.
	 */
	public static final int AO318_MINMAX_0 = 0;
	/**
	 * Names for CB source selectors.
	 */
	public static final int AO318_MINMAX_1 = 1;
	/**
	 * Names for CB source selectors.
	 */
	public static final int AO318_MINMAX_2 = 2;
	/**
	 * This "source" disables range checking.
	 */
	public static final int AO318_MINMAX_DISABLE = 3;
	/**
	 * Min bounds on counter for number of times we retry the CB reopening.
	 */
	public static final int AO318_CB_COUNT_MIN = 0;
	/**
	 * Max bounds on counter for number of times we retry the CB reopening.
	 */
	public static final int AO318_CB_COUNT_MAX = 15;
	/**
	 * Max auto reset rate.
	 */
	public static final double AO318CFG_CB_RATE_MAX = 5.;
	/**
	 * Min auto reset rate.
	 */
	public static final double AO318CFG_CB_RATE_MIN = .025;
	/**
	 * Default auto reset rate.
	 */
	public static final double AO318CFG_CB_RATE_DEFAULT = .5;
	//
	// Size of EEPROM calibrated array.
	public static final int AO332_CALSZ = 32;
	//
	// Things for 333.
	public static final double AO333_ADC_SPAN = 20.;
	public static final double AO333_ADC_OFFSET = 10.;
	/**
	 * 20/16777215, about 1.19e-6 per count.
	 */
	public static final double AO333_ADC_STEP24 = AO333_ADC_SPAN/0x0ffffff;
	/**
	 * 20/65535, about 3.05e-4 per count.
	 */
	public static final double AO333_ADC_STEP = AO333_ADC_SPAN/0x0ffff;

	/**
	 * Holds only constants and static helpers, so it is never instantiated.
	 */
	private Drv30X() {}
}
