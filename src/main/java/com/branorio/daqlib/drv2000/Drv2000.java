/*
 * Holds layer 2 channel numbers as int constants for code that addresses those channels directly.
 */
package com.branorio.daqlib.drv2000;

public class Drv2000
{
	///////////////////////////
	// Drv2000 Layer 2 Channel Data

	public static final int L2_DNRP_OL_CH      = 16;
	public static final int L2_DNRP_UL_CH      = 32;
	public static final int L2_DNRP_LED_CH     = 48;
	public static final int L2_DNRP_FAN_CH     = 49;
	public static final int L2_DNRP_LED_MNGD   = 50;
	public static final int L2_DNRP_FAN_MNGD   = 51;

	/**
	 * Private so the class cannot be instantiated.
	 */
	private Drv2000()
	{
	}
}
