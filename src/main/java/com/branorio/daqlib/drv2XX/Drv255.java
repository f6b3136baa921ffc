/*
 * Holds the AC255/256 series constants: channel and subchannel codes, voltage spans and steps,
 * excitation bits, acquisition modes, ioctl numbers, register offsets, and AI256 measurement
 * scaling and limits. It also provides six static helpers that turn an angle into a coil angle.
 * Nothing holds state: every field is a compile-time constant and each helper depends only on its
 * argument. Several AI256 scaling values are derived from one another, the step being span divided
 * by 0xFFFF and the offset being half of span plus step.
 */
package com.branorio.daqlib.drv2XX;

public class Drv255 {

	/****   fundamental parameters for AC255/256 series base all at unity gain  ***/
	//	number of channels
	public static final int AI255_CHAN		  = 2;
	public static final int AI255_DACS		  = 4;
	public static final int AI255_ADCS		  = 4;
	/**
	 * AI256_PADC_CHAN_MASK keeps the low two bits, which is enough to pick one of the four PADC
	 * channels: 6 & 0x03 = 2.
	 */
	public static final int AI256_PADC_CHAN			= 4;
	public static final int AI256_PADC_CHAN_MASK	= 0x03  ;
	//	subchannel
	public static final int AI255_CHANNEL_A			= 0x00;
	public static final int AI255_CHANNEL_B			= 0x01;
	public static final int AI255_CHANNEL_C			= 0x02;
	public static final int AI255_CHANNEL_D			= 0x03;
	/**
	 * The AI256 subchannel codes reuse the values 0 to 3 of the channel codes, so the two sets
	 * cannot be told apart by value alone.
	 */
	public static final int AI256_SUBCH_NEGV		= 0x00;
	public static final int AI256_SUBCH_POSV		= 0x01;
	public static final int AI256_SUBCH_I_DC		= 0x02;
	public static final int AI256_SUBCH_THERM		= 0x03;
	// full scale values
	// voltage for analyzer
	public static final float  AI255_SPAN			= 80.0f		;
	/**
	 * Amplitude and offset both equal half of AI255_SPAN, the same 80 span split about zero as in
	 * Drv254.
	 */
	public static final float  AI255_AMPL			= 40.0f		;
	public static final float  AI255_OFFSET			= 40.0f		;
	public static final float  AI255_STEP			= 1.22072183e-3f;
	public static final float  AI255_STEP18			= 3.05176954e-4f;
	// analog output voltage
	public static final double  AI256_AO_SPAN		= 57.831 ;
	/**
	 * Half of AI256_AO_SPAN: 57.831 / 2 = 28.9155. AI256_AO_OFFSET repeats the same value.
	 */
	public static final double  AI256_AO_AMPL		= 28.9155;
	public static final double  AI256_AO_OFFSET		= 28.9155;

	public static final int AI255_360			= 0x19228;
	// shared
	public static final  int AI255_CLOCK33		= 33000000;
	/**
	 * These are the same clock values as AI254_CLOCK33 and AI254_CLOCK24.
	 */
	public static final int AI255_CLOCK24		= 24000000;										// common clock
	//	excitation voltage
	public static final int AI255_ENABLE_EXC_A		= 0x01;
	public static final int AI255_ENABLE_EXC_B		= 0x02;
	public static final int AI255_ENABLE_EXC_C		= 0x04;
	public static final int AI255_ENABLE_EXC_D		= 0x08;
	/************************************************ acquisition modes *************************************************/
	public static final int AI255_MODE_SI_INT		= 0x00;
	public static final int AI255_MODE_RI_INT		= 0x01;
	public static final int AI255_MODE_SI_EXT		= 0x02;
	public static final int AI255_MODE_RI_EXT		= 0x03;
	public static final int AI255_MODE_SS_INT		= 0x04;
	public static final int AI255_MODE_RS_INT		= 0x05;
	public static final int AI255_MODE_SS_EXT		= 0x06;
	public static final int AI255_MODE_RS_EXT		= 0x07;
	public static final int AI255_MODE_EN_AOUT		= 0x08;
	public static final int AI255_MODE_EN_AIN		= 0x09;
	public static final int AI255_MODE_SI_INTZ		= 0x0a;
	public static final int AI255_MODE_SI_EXTZ		= 0x0b;
	public static final int AI255_MODE_SS_INTZ		= 0x0c;
	public static final int AI255_MODE_SS_EXTZ		= 0x0d;
	/******************************************************************************************************************/
	//*  ioctl
	/******************************************************************************************************************/
	public static final int IOCTL255_SETCFG		= 8		;//  set the configure
	public static final int IOCTL255_SETEXC		= 9		;//  set the excitation
	public static final int IOCTL255_GETEXC		= 10	;//  get the excitation
	public static final int IOCTL255_START		= 11	;//  start
	public static final int IOCTL255_SETWF		= 12	;//  Waveform measure
	public static final int IOCTL255_DIO		= 13	;//  DIO control
	public static final int IOCTL255_GETWF		= 14	;//  get the waveform's info
	public static final int IOCTL255_SETEXT		= 15	;//  for external sampling clock
	/**
	 * 4097 is 0x1001, well outside the 8 to 15 range shared with the IOCTL254 codes.
	 */
	public static final int IOCTL256_GET_PADC	=	4097	;

	/******************************************************************************************************************/
	//*  register offset
	/******************************************************************************************************************/
	public static final int AI255_GAIN_A		   = 0x000	/* pack nibble */                                             ;
	public static final int AI255_GAIN_B		   = 0x004	/* pack nibble */                                             ;
	public static final int AI255_GAIN_C		   = 0x008	/* pack nibble */                                             ;
	public static final int AI255_GAIN_D		   = 0x00c	/* pack nibble */                                             ;
	public static final int AI255_PHASE_A		   = 0x010	/* pack nibble */                                             ;
	public static final int AI255_PHASE_B		   = 0x014	/* pack nibble */                                             ;
	public static final int AI255_PHASE_C		   = 0x018	/* pack nibble */                                             ;
	public static final int AI255_PHASE_D		   = 0x01c	/* pack nibble */                                             ;
	public static final int AI255_FFIFO			   = 0x020	/* not pack nibble */                                         ;
	/**
	 * The DAC write registers follow the FIFO at 0x10 spacing, one for each DAC counted in
	 * AI255_DACS.
	 */
	public static final int AI255_AOUT0_WR		   = 0x030	/* DAC 0 */                                        ;
	public static final int AI255_AOUT1_WR		   = 0x040	/* DAC 1 */                                        ;
	public static final int AI255_AOUT2_WR		   = 0x050	/* DAC 2 */                                        ;
	public static final int AI255_AOUT3_WR		   = 0x060	/* DAC 3 */                                        ;

	/**************************************** AI256 measurement scaling **************************************/
	public static final double AI256_ISH			= 0.010;
	public static final double AI256_ADC_VREF		= 2.500	;	// REF = 2.5, range = +/-2.5
	public static final double AI256_I_SCALER		= 100.00;
	public static final double AI256_IDC_ADCGAIN	= 8.00	;
	/**
	 * The ADC gain of 8 narrows the reference value: 2.5 / 8 = 0.3125.
	 */
	public static final double AI256_IDC_SPAN		= (AI256_ADC_VREF / AI256_IDC_ADCGAIN);
	/**
	 * Worked: 0.3125 / 65535 ≈ 4.76844e-6, and (0.3125 + 4.76844e-6) / 2 ≈ 0.15625238. These are
	 * stored as literals, so they must be recomputed by hand if AI256_ADC_VREF or
	 * AI256_IDC_ADCGAIN change.
	 */
	public static final double AI256_IDC_STEP		= 4.768444342717632e-06									;	// span / 0xFFFF
	public static final double AI256_IDC_OFFSET	    = 0.15625238422217136							;	// (span + step) / 2
	public static final double AI256_IDC_SCALER		= 100.0									;
	public static final double AI256_V_ADCGAIN		= 1.00		;
	/**
	 * At gain 1 the span is the full 2.5. The step is 2.5 / 65535 ≈ 3.81476e-5 and the offset is
	 * (2.5 + 3.81476e-5) / 2 ≈ 1.25001907, again stored as literals.
	 */
	public static final double AI256_V_SPAN		    = (AI256_ADC_VREF / AI256_V_ADCGAIN)				;
	public static final double AI256_V_STEP		    = 3.8147554741741054e-05						;	// span / 0xFFFF
	public static final double AI256_V_OFFSET		= 1.2500190737773709							;	// (span + step) / 2
	public static final double AI256_V_SCALER		= 111.49									;
	public static final double AI256_VO_SCALER	    = 111.49																	;
	public static final double AI256_VI_SCALER	    = 32.663							;
	public static final double AI256_T_SLOPE		= 2.451009												;
	public static final double AI256_T_OFFSET		= 273.0													;
	// adc register's flag definition
	public static final int AI256_ADC_EOC			= 0x040000;
	public static final int AI256_ADC_DMY			= 0x020000;
	public static final int AI256_ADC_SIG			= 0x010000;
	public static final int AI256_ADC_MSB			= 0x008000;	// MSB
	// max DC voltage
	public static final double AI256_MAX_P_DCVOLT			= 35.000	;
	public static final double AI256_MAX_N_DCVOLT			= -31.000  ;
	public static final double AI256_MAX_N_DCSPAN		= -1.250	;
	// max DC current
	public static final double AI256_MAX_P_DCCURRENT	=  3.000	;
	public static final double AI256_MAX_N_DCCURRENT	= -3.000	;

	/**
	 * The private constructor keeps the class a holder of constants and static helpers only.
	 */
	private Drv255() {
	}

	// coil angles: X at -30, Y at -150, Z at -270 degrees; the r variants work in radians
	public static double coilX(double y) { return(-(y) - 30.000); }
	public static double coilY(double y) { return(-(y) - 150.000); }
	public static double coilZ(double y) { return(-(y) - 270.000); }
	/**
	 * The radian constants are the same three angles: 30° = π/6 ≈ 0.5236, 150° = 5π/6 ≈ 2.6180 and
	 * 270° = 3π/2 ≈ 4.7124. So coilXr(0) ≈ -0.5236.
	 */
	public static double coilXr(double y) { return(-(y) - 0.5235987755833333); }
	public static double coilYr(double y) { return(-(y) - 2.6179938779166667); }
	public static double coilZr(double y) { return(-(y) - 4.71238898025); }
}
