/*
 * Holds only constants and one helper for the 462. They cover the channel and subchannel codes,
 * packing of a channel list entry, the factors that scale raw ADC counts to volts and amps, ADC
 * status bits, range limits, and the old and new parameter subcommand codes.
 */
package com.branorio.daqlib.drv4XX;

public class Drv462
{
	//'-------------------------------------'[1]-CONSTANTS-----------------------------------------
	public final static int DIO462_CHAN = 12;
	public final static int DIO462_CH_MASK = 0x0f;

	public final static int DIO462_ADC_CHAN_CHAN = 5;
	public final static int DIO462_ADC_CHANS = 60;
	/**
	 * Seven is a three-bit mask, the same width as the subchannel field that makeCl packs.
	 */
	public final static int DIO462_ADC_CHAN_MASK = 7;

	/**
	 * Subchannel codes 0 to 5 all fit in the three-bit field of a channel list entry.
	 */
	public final static int DIO462_SUBCH_V_NO = 0;
	public final static int DIO462_SUBCH_I_AC = 1;
	public final static int DIO462_SUBCH_I_DC = 2;
	public final static int DIO462_SUBCH_V_NC = 3;
	public final static int DIO462_SUBCH_THERM = 4;
	public final static int DIO462_DISABLE_BREAKER = 5;
	public final static int DIO462_UNDER_LIMIT_OFFS = 0x10;

    //**************************************************************************
    //*
    //*	Definitions to process the 462 channel clist.
    //*
    //**************************************************************************
	public final static int DIO462_CL_MASK = 0x7f; // channel cl field
	public final static int DIO462_CL_UNCALFLAG = 0x80;

	// Makes the cl entry from channel and subchannel
  public static int makeCl(int chan, int subchan) {
    // Channel takes bits 3-6 and subchannel bits 0-2, so the result never exceeds 0x7F and leaves
    // DIO462_CL_UNCALFLAG clear. Example: chan 5 and subchan 2 give (5 << 3) | 2 = 42.
    return ( (chan & 0x0f) << 3) | (subchan & 7);
  }

	public final static double DIO462_ISH = 0.02; // Current Shunt Resistor
	/**
	 * 50 is the reciprocal of the 0.02 shunt value, 1 / 0.02.
	 */
	public final static double DIO462_I_SCALER = 50.0;
	public final static double DIO462_IAC_ADCGAIN = 1.0;
	public final static double DIO462_IAC_BGAIN = 19.21;
	public final static double DIO462_IAC_SPAN = 3.0;
	/**
	 * Step is span over 65535 counts, 3.0 / 65535, and offset is that step times 32768, so the
	 * midscale count sits near zero.
	 */
	public final static double DIO462_IAC_STEP = 4.5777065690089265e-05;
	public final static double DIO462_IAC_OFFSET = 1.500022888532845;
	/**
	 * Equals 50 / 19.21, the current scaler divided by the AC gain.
	 */
	public final static double DIO462_IAC_SCALER = 2.6028110359187924;

	public final static double DIO462_IDC_ADCGAIN = 8.0;
	/**
	 * 0.375 is the 3.0 span divided by the ADC gain of 8; step and offset follow the same 65535
	 * and 32768 rule.
	 */
	public final static double DIO462_IDC_SPAN = 0.375;
	public final static double DIO462_IDC_STEP = 5.722133211261158e-06;
	public final static double DIO462_IDC_OFFSET = 0.18750286106660563;
	public final static double DIO462_IDC_SCALER = -50.0;

	public final static double DIO462_V_ADCGAIN = 1.0;
	public final static double DIO462_V_SPAN = 3.0;
	public final static double DIO462_V_STEP = 4.5777065690089265e-05;
	public final static double DIO462_V_OFFSET = 1.500022888532845;
	public final static double DIO462_V_SCALER = 101.0;

	public final static double DIO462_T_SLOPE = 2.0425074999999997;
	public final static double DIO462_T_OFFSET = 273.0;

	//*********************************************************
	//*
	//*   Status bits of the ADC data
	//*
	//*********************************************************

        public final static int DIO462_ADC_EOC = 0x40000; 	// end of conversion flag

	/**
	 * Bit 16 lies just above the 16-bit sample, and DIO462_ADC_MSB is its top bit 15.
	 */
	public final static int DIO462_ADC_SIG = 0x10000;
	public final static int DIO462_ADC_MSB = 0x08000;

	//*********************************************************
	//*
	//*   Limits used by this module
	//*
	//*********************************************************

	public static final  double L462_MAX_P_DCVOLT =		151.5;  //positive
	public static final  double L462_MAX_N_DCVOLT = 	-30.0;	//negative
	public static final  double L462_MAX_N_DCSPAN = 	-1.5;	//negative "low" floatValue
	public static final  double L462_MAX_ACCURRENT =	3.0;
	public static final  double L462_MAX_P_DCCURRENT = 	3.0;  	//positive "high" floatValue
	public static final  double L462_MAX_N_DCCURRENT =-3.0;	//negative "low" floatValue

        public final static double L462_MAXCURRENT = 3.0;
        public final static double L462_MINCURRENT = -3.0;

	/**
	 * 65535 matches the count used to derive the step sizes above.
	 */
	public final static int L462_MAXRAW = 0xffff;
	public final static int L462_MINRAW = 0;

	//*********************************************************
	//*
	//*   Put all Subcommands here:     *
	//*
	//*********************************************************
	public final static int NEW_IOCTL_SUBCMD_VER = 0x40100;
	public final static int NEW_IOCTL_SUBCMD_BUILD = 108;

	public final static int DIO462_OLD_SETPARAM_SET = 0;
	/**
	 * Each new code is its old code with 0x10 added, as in 0 to 0x10 and 1 to 0x11.
	 */
	public final static int DIO462_SETPARAM_SET = 0x10;
	public final static int DIO462_OLD_SETPARAM_LIMITS = 1;
	public final static int DIO462_SETPARAM_LIMITS = 0x11;
	public final static int DIO462_OLD_GETPARAM_GET = 0;
	public final static int DIO462_GETPARAM_GET = 0x10;


    private Drv462() {} // static class
}
