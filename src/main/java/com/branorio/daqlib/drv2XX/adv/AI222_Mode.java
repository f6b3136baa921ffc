/*
 * Lists the supported RTD wiring and range combinations, each carrying fixed settings for
 * excitation, reference, mux and gain plus a code whose lowest hex digit is the wire count and
 * whose higher hex digits spell the range in ohms. The constructor derives display names from that
 * code, and those names must equal entries of WIRES and RANGES so the index getters and
 * instanceFromConfig can find them. A mode is looked up either by its code or by a wiring and
 * range name pair.
 */
package com.branorio.daqlib.drv2XX.adv;

import java.util.Arrays;

public enum AI222_Mode
{
	/**
	 * Arguments are excitation, reference, mux, gain and code; 0x00400002 reads as range digits
	 * 40000 and wire count 2.
	 */
	RTD_2_WIRE_40K ( 0x000000c2,   0x00000030,   0x00000008,   (byte)0x000,				 0x00400002 ),
	RTD_3_WIRE_40K ( 0x00000032,   0x00000030,   0x0000000e,   (byte)0x000,				 0x00400003 ),
	RTD_4_WIRE_40K ( 0x000000c1,   0x00000030,   0x0000000e,   (byte)0x000,				 0x00400004 ),

	RTD_2_WIRE_5K  ( 0x000000c2,   0x00000020,   0x00000008,   (byte)0x000,				 0x00050002 ),
	RTD_3_WIRE_5K  ( 0x00000032,   0x00000020,   0x0000000e,   (byte)0x000,				 0x00050003 ),
	RTD_4_WIRE_5K  ( 0x000000c1,   0x00000020,   0x0000000e,   (byte)0x000,				 0x00050004 ),

	RTD_2_WIRE_1_25K  ( 0x000000c2,   0x00000020,   0x00000008,   (byte)0x001,				 0x00012502 ),
	RTD_3_WIRE_1_25K  ( 0x00000032,   0x00000020,   0x0000000e,   (byte)0x001,				 0x00012503 ),
	RTD_4_WIRE_1_25K  ( 0x000000c1,   0x00000020,   0x0000000e,   (byte)0x001,				 0x00012504 ),

	RTD_2_WIRE_312  ( 0x000000c2,   0x00000020,   0x00000008,   (byte)0x002,				 0x00003122 ),
	RTD_3_WIRE_312  ( 0x00000032,   0x00000020,   0x0000000e,   (byte)0x002,				 0x00003123 ),
	RTD_4_WIRE_312  ( 0x000000c1,   0x00000020,   0x0000000e,   (byte)0x002,				 0x00003124 ),

	RTD_2_WIRE_156  ( 0x000000c2,   0x00000020,   0x00000008,   (byte)0x003,				 0x00001562 ),
	RTD_3_WIRE_156  ( 0x00000032,   0x00000020,   0x0000000e,   (byte)0x003,				 0x00001563 ),
	RTD_4_WIRE_156  ( 0x000000c1,   0x00000020,   0x0000000e,   (byte)0x003,				 0x00001564 )
	;

	private final String mWiresName;
	private final String mRangeName;
	private final int mValue;
	private final int mImag;
	private final int mExc;
	private final int mVref;
	private final int mMux;
	private final int mGain;
	
	private static final String[] WIRES = new String[] { "2-wire", "3-wire", "4-wire" };
	private static final String[] RANGES = new String[] { "156\u2126", "312\u2126", "1.25k\u2126", "5k\u2126", "40k\u2126" };
	
	// ===========================================================//
	// c'tor
	// ===========================================================//
	private AI222_Mode(int exc, int vref, int mux, int gain, int value)
	{
		mValue = value;
		// Every mode gets this same value, whatever its entry arguments.
		mImag = 0x00000009;
		mExc  = exc;
		mVref = vref;
		mMux  = mux;
		mGain = gain;
		
		// the hex digits above the wiring nibble spell the range, except for the k-ranges
		switch (mValue >> 4)
		{
		    case 0x01250 : mRangeName = "1.25k\u2126"; break;
			case 0x05000 : mRangeName = "5k\u2126"; break;
			case 0x40000 : mRangeName = "40k\u2126"; break;
			// For 0x00003122 the shift leaves 0x312, whose hex string "312" is parsed as decimal,
			// giving "312Ω"; getRangeMax can be called here because mValue was already assigned.
			default: mRangeName = String.valueOf(getRangeMax()) + "\u2126"; break;
		}
		// The low nibble is the wire count, so 0x00050003 yields "3-wire".
		mWiresName = (mValue & 0x0000000f) + "-wire";
	}
	
	// ===========================================================//
	// query methods
	// ===========================================================//
	public static String[] getWiringNames()  { return WIRES; }
	public static String[] getRangeNames()   { return RANGES; }
	/**
	 * indexOf returns -1 for a name not in the array; the names of every current entry are
	 * present, e.g. "2-wire" gives 0.
	 */
	public int getWiresArrayIndex() { return Arrays.asList(WIRES).indexOf(mWiresName); }
	public int getRangeArrayIndex() { return Arrays.asList(RANGES).indexOf(mRangeName); }
	
	public String getWiringName()    { return mWiresName; }
	public String getRangeName()     { return mRangeName; }
	public int getRangeMin()  { return 0; }
	/**
	 * Reads the range hex digits as a decimal number, so 0x00012502 gives "1250", thus 1250, and
	 * 0x00400004 gives 40000.
	 */
	public int getRangeMax()  { return Integer.parseInt(Integer.toHexString(mValue>>4)); }
	public int getRangeMinRaw()  { return 0x00800000; }
	public int getRangeMaxRaw()  { return 0x00ffffff; }

	public int getValue() { return mValue; }
	public int getImag() { return mImag; }
	public int getExc()  { return mExc; }
	public int getVref() { return mVref; }
	public int getMux()  { return mMux; }
	public int getGain() { return mGain; }
	
	// ===========================================================//
	// instance loader
	// ===========================================================//
	public static AI222_Mode instanceFromValue(int value)
	{
		// Codes are distinct, so at most one constant matches.
		for (AI222_Mode e : values())
		{
			if (e.getValue() == value)
			{
				return e;
			}
		}
		
		throw new IllegalArgumentException("No AI222_Mode instance exists for value 0x" + Integer.toHexString(value));
	}
	
	public static AI222_Mode instanceFromConfig(String wiring, String range)
	{
		for (AI222_Mode e : values())
		{
			// Case is ignored, so "2-WIRE" matches; the range names end in the ohm sign U+2126, so
			// strings taken from getRangeNames() are the ones that match.
			if (e.getRangeName().equalsIgnoreCase(range) && e.getWiringName().equalsIgnoreCase(wiring))
			{
				return e;
			}
		}
		
		throw new IllegalArgumentException("No AI222_Mode instance exists for " + range + ", " + wiring + ".");
	}
}
