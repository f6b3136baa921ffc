package com.branorio.daqlib.drv4XX;

public class Drv449
{
	//'-------------------------------------'[1]-CONSTANTS-----------------------------------------
	public final static int DIO449_LINES = 48; // number of lines in module
	public final static int DIO449_PORTS = 2; // number of ports in module
	/**
	 * InitImmCfg449 hard-codes 24 lines per port in its bit loops, so changing either count means
	 * changing those loops too.
	 */
	public final static int DIO449_LINES_PER_PORT = (DIO449_LINES/DIO449_PORTS); // this is 24

	// *********************************************************
	// * Constant List of 449 Port Index (Not Port Number) *
	// *********************************************************
	public final static int DQDIO449_PORT0_IND = 0;
	public final static int DQDIO449_PORT1_IND = 1;
	public final static int DQDIO449_PORT0_IN = 2;
	public final static int DQDIO449_PORT1_IN = 3;
	public final static int DQDIO449_PORT0_CSLH = 4;
	public final static int DQDIO449_PORT1_CSLH = 5;
	public final static int DQDIO449_PORT0_CSHL = 6;
	public final static int DQDIO449_PORT1_CSHL = 7;
	public final static int DQDIO449_TSTV = 8;

	// bdataValue field: value in bits 0-15, gain in bits 18-19
    public static int DQDIO449_BDATA_VALUE(int a) {
      return ((a) & 0xffff);
    }
    public static int DQDIO449_BDATA_GAIN(int a) {
      // Example: 0x000C1234 gives value 0x1234 and gain 3. Bit 20 (DQDIO449_BDATA_DC_FLAG) lies
      // outside both fields.
      return (((a) >> 18) & 0x3);
    }
	public final static int DQDIO449_BDATA_DC_FLAG = 0x100000;

    public static int DIO449_GET_PGAGAIN(int word) {
      // PGA gain is bits 8-9, so 0x0300 yields 3. The AC/DC flag read below is the next bit, bit
      // 10.
      return (((word) & 0x0300)>>8);
    }
    public static int DIO449_GET_CL_ACDC(int word) {
      return (((word) & 0x0400) >> 10);
    }
    public static int DIO449_LNCL_G_DAC(int word) {
      // Moves a gain DAC byte into bits 8-15, and D449_GET_G_DAC undoes it: 0x5A becomes 0x5A00
      // and then 0x5A again. The getter does not mask, so any higher bits pass through.
      return (((word) & 0x00FF) << 8);
    }
    public static int D449_GET_G_DAC(int a) {
      return ((a) >>8);
    }
	public final static int DIO449_CHAN = 2;
	public final static int DIO449_CHANS_MAX = 58;
	public final static int DIO449_BASE_30MHZ = 30720000;
	public final static double DIO449_ADC_CLOCK_FACTOR = 16.0;
	public final static int DIO449_MAXCVFRQ = 5120; // Maximum conversion frequency in Hz
	public final static int DIO449_MINCVFRQ = 1; // minimum conversion frequency in Hz

	// A/D span, offset and step size in volts, per gain
	public final static double DIO449_SPAN = 430.4;
	public final static double DIO449_OFFSET = 215.2;
	/**
	 * STEP is SPAN over 65535 codes and OFFSET is half of SPAN. The _10, _5 and _2 variants divide
	 * both by the gain factor, for example 215.2/10 = 21.52.
	 */
	public final static double DIO449_STEP = 0.00656748302433814;
	public final static double DIO449_STEP_10 = 0.000656748302433814;
	public final static double DIO449_STEP_5 = 0.001313496604867628;
	public final static double DIO449_STEP_2 = 0.00328374151216907;


	/**
	 * InitImmCfg449.validate repeats these three offsets as literals for its DC gain limits, so
	 * they must be kept equal.
	 */
	public final static double DIO449_OFFSET_10 = 21.52;
	public final static double DIO449_OFFSET_5 = 43.04;
	public final static double DIO449_OFFSET_2 = 107.6;

	public final static int DIO449_GAINS = 4;
	/**
	 * Gain indices 0-3 stand for factors 1, 2, 5 and 10 and occupy bits 0-1 of a gain byte.
	 * DIO449_MODE_DC (4) is bit 2, so the two can be ORed.
	 */
	public final static int DIO449_GAIN1 = 0;
	public final static int DIO449_GAIN2 = 1;
	public final static int DIO449_GAIN5 = 2;
	public final static int DIO449_GAIN10 = 3;
	public final static int DIO449_MODE_DC = 4;
	public final static int DIO449_MODE_AC = 0;

	/**
	 * Added to a line index (0-47) to form the channel number written by
	 * InitImmCfg449.toLevelsByteArray.
	 */
	public final static int CHAN449_ADCCHAN_START = 64;
	/**
	 * Upper bounds in volts checked by InitImmCfg449.validate. Its AC gain limits are 150 divided
	 * by the gain factor (75, 30, 15).
	 */
	public final static double DIO449_MAX_LOW = 150.0; // max low level
	public final static double DIO449_MAX_HIGH = 150.0; // max high level

	//*********************************************************
	//*
	//*  IOCTL Command List
	//*
	//*********************************************************
	public final static int IOCTL449_SET_LEVELS = 6;
	public final static int IOCTL449_SET_DBREGS = 7;

	//*********************************************************
	//*
	//*  IOCTL Sub-Command List
	//*
	//*********************************************************

	//************************************************************
	//*                                                          *
	//* Put all SUBCMD_SETPARAM_SET IOCTL commands here:         *
	//*  NOTE: "set" includes settings into shadow registers.    *
	//*                                                          *
	//************************************************************
	public final static int DQDIO449_SETPARAM_SET = (1);
	// parameter for the setparam - set ac-dc bits command
	public final static int DQDIO449_SET_ACDC = (2);
	// parameter for the setparam - set gain mux command
	public final static int DQDIO449_SET_GMUX = (3);
	// parameter for the setparam - set gain d/a converters
	public final static int DQDIO449_SET_GDACS = (4);

	//************************************************************
	//*                                                          *
	//* Put all SUBCMD_GETPARAM_GET IOCTL commands here:         *
	//*                                                          *
	//************************************************************
	public final static int DQDIO449_GETPARAM_GET = (1);
	// parameter for the getparam - get cl table command
	public final static int DQDIO449_GET_MODE_GAIN = (2);
	// parameter for the getparam - get contents of gain rams
	public final static int DQDIO449_GET_MEM_BLOCK = (3);

	//*********************************************************
	//*
	//*  IOCTL Other Constants
	//*
	//*********************************************************
	// size of the data block (in words) to be read
	public final static int DIO449_READ_BLOCK_SIZE = 256;
	// size of name strings
	public final static int DIO449_NAMELEN = 10;

    private Drv449() {} // static class
}
