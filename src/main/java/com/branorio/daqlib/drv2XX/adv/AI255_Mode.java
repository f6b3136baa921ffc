/*
 * Enumerates the AI255 modes as combinations of four flags (resolver versus synchro, external
 * excitation, output direction, Z grounded), each with a numeric code and a description. Lookups
 * go by code through instanceFromValue or by flag set through instanceFromConfig; each is a linear
 * scan that throws IllegalArgumentException when nothing matches. toString is not overridden, so
 * it yields the constant name such as MODE_SI_INT, while getName returns the description.
 */
package com.branorio.daqlib.drv2XX.adv;

public enum AI255_Mode
{
	/**
	 * Constructor order is resolver, external, output, Z grounded, code, description. For codes 0
	 * to 7, bit 0 is the resolver flag, bit 1 external and bit 2 output, e.g. 0x05 is a resolver
	 * driven with internal excitation.
	 */
	MODE_SI_INT  ( false,  false,  false,  false,  (byte)0x00,  "Synchro input, int. exc."             ),
	MODE_RI_INT  ( true,   false,  false,  false,  (byte)0x01,  "Resolver input, int. exc."             ),
	MODE_SI_EXT  ( false,  true,   false,  false,  (byte)0x02,  "Synchro input, ext. exc. - readback exc. on D" ),
	MODE_RI_EXT  ( true,   true,   false,  false,  (byte)0x03,  "Resolver input, ext. exc. - readback exc. on D" ),
	MODE_SS_INT  ( false,  false,  true,   false,  (byte)0x04,  "Synchro drive, int. exc. - fully sourced" ),
	MODE_RS_INT  ( true,   false,  true,   false,  (byte)0x05,  "Resolver drive, int. exc. - fully sourced" ),
	MODE_SS_EXT  ( false,  true,   true,   false,  (byte)0x06,  "Synchro drive, ext. exc. - readback exc. on D" ),
	MODE_RS_EXT  ( true,   true,   true,   false,  (byte)0x07,  "Resolver drive, ext. exc. - readback exc. on D" ),

	/**
	 * Z-grounded variants exist only for synchro devices and use codes 0x0a to 0x0d; codes 8 and 9
	 * match no entry.
	 */
	MODE_SI_INTZ ( false,  false,  false,  true,   (byte)0x0a,  "Synchro input, int. exc., Z grounded" ),
	MODE_SI_EXTZ ( false,  true,   false,  true,   (byte)0x0b,  "Synchro input, ext. exc., Z grounded" ),
	MODE_SS_INTZ ( false,  false,  true,   true,   (byte)0x0c,  "Synchro drive, int. exc., Z grounded" ),
	MODE_SS_EXTZ ( false,  true,   true,   true,   (byte)0x0d,  "Synchro drive, ext. exc., Z grounded" )
	;	

	private final String mName;
	private final int mValue;
	private final boolean mDirectionIsOutput;
	private final boolean mExcitationIsExternal;
	private final boolean mDeviceIsResolver;
	private final boolean mIsZGrounded;
	
	// ===========================================================//
	// c'tor
	// ===========================================================//
	private AI255_Mode(boolean deviceIsResolver, boolean excitationIsExternal, boolean directionIsOutput, boolean isZGrounded, int value, String name)
	{
		mName = name;
		mValue = value;
		mDirectionIsOutput = directionIsOutput;
		mExcitationIsExternal = excitationIsExternal;
		mDeviceIsResolver = deviceIsResolver;
		mIsZGrounded = isZGrounded;
	}
	
	// ===========================================================//
	// getters
	// ===========================================================//
	public String getName() { return mName; }
	public int getValue() { return mValue; }
	public boolean isDeviceResolver() { return mDeviceIsResolver; }
	public boolean isDirectionOutput() { return mDirectionIsOutput; }
	public boolean isExcitationExternal() { return mExcitationIsExternal; }
	public boolean isZGrounded() { return mIsZGrounded; }
	
	// ===========================================================//
	// instance loader
	// ===========================================================//
	public static AI255_Mode instanceFromValue(final int value)
	{
		for (AI255_Mode e : values())
		{
			if (e.getValue() == value)
			{
				return e;
			}
		}
		
		throw new IllegalArgumentException("No AI255_Mode instance exists for value " + value);
	}
	
	public static AI255_Mode instanceFromConfig(boolean isResolver, boolean isExcitationExternal, boolean isDirectionOutput, boolean isZGrounded)
	{
		for (AI255_Mode e : values())
		{
			// All four flags must match, so asking for a resolver with isZGrounded true finds
			// nothing and throws.
			if (   e.isDeviceResolver() == isResolver
			    && e.isExcitationExternal() == isExcitationExternal
			    && e.isDirectionOutput() == isDirectionOutput
			    && e.isZGrounded() == isZGrounded
			   )
			{
				return e;
			}
		}
		
		throw new IllegalArgumentException("No such AI255_Mode instance exists.");
	}
}
