/*
 * Enumerates the AI254 modes, each defined by three flags (simulation, external excitation, 5-wire
 * connection), a numeric code and a description that toString returns. instanceFromValue maps a
 * code back to its mode and instanceFromConfig maps a flag triple to it; both scan values() and
 * throw IllegalArgumentException when nothing matches.
 */
package com.branorio.daqlib.drv2XX.adv;

public enum AI254_Mode
{
	/**
	 * Argument order is simulation, external, 5-wire, code, description; codes run 0 to 5 and an
	 * odd code always marks a 4-wire entry.
	 */
	MODE_INT_5  ( false,  false,  true,   (byte)0x0, "Internal excitation of 5-wire LVDT" ),
	MODE_INT_4  ( false,  false,  false,  (byte)0x1, "Internal excitation of 4-wire LVDT" ),
	MODE_EXT_5  ( false,  true,   true,   (byte)0x2, "External excitation of 5-wire LVDT" ),
	MODE_EXT_4  ( false,  true,   false,  (byte)0x3, "External excitation of 4-wire LVDT" ),
	MODE_SIM_5  ( true,   true,   true,   (byte)0x4, "Simulation of the outputs of 5-wire LVDT" ),
	MODE_SIM_4  ( true,   true,   false,  (byte)0x5, "Simulation of the outputs of 4-wire LVDT" )
	;	

	private final String mName;
	private final int mValue;
	private final boolean mModeIsSimulation;
	private final boolean mExcitationIsExternal;
	/**
	 * True for the 5-wire entries, false for the 4-wire ones.
	 */
	private final boolean mConnectionIs56Wire;
	
	// ===========================================================//
	// c'tor
	// ===========================================================//
	private AI254_Mode(boolean modeIsSimulation, boolean excitationIsExternal, boolean is56Wire, int value, String name)
	{
		mValue = value;
		mName = name;
		mModeIsSimulation = modeIsSimulation;
		mExcitationIsExternal = excitationIsExternal;
		mConnectionIs56Wire = is56Wire;
	}
	
	@Override
	public String toString()
	{
		return mName;
	}
	
	// ===========================================================//
	// getters
	// ===========================================================//
	public int getValue() { return mValue; }
	public boolean isModeSimulation() { return mModeIsSimulation; }
	public boolean isExcitationExternal() { return mExcitationIsExternal; }
	public boolean isConnection56Wire() { return mConnectionIs56Wire; }
	
	// ===========================================================//
	// instance loader
	// ===========================================================//
	public static AI254_Mode instanceFromValue(final int value)
	{
		for (AI254_Mode e : values())
		{
			if (e.getValue() == value)
			{
				return e;
			}
		}
		
		throw new IllegalArgumentException("No AI254_Mode instance exists for value " + value);
	}
	
	public static AI254_Mode instanceFromConfig(boolean isModeSim, boolean isExcitationExternal, boolean is56Wire)
	{
		for (AI254_Mode e : values())
		{
			// Simulation modes exist only with external excitation, so isModeSim true with
			// isExcitationExternal false has no match and throws.
			if (   e.isModeSimulation() == isModeSim
			    && e.isExcitationExternal() == isExcitationExternal
			    && e.isConnection56Wire() == is56Wire
			   )
			{
				return e;
			}
		}
		
		throw new IllegalArgumentException("No such AI254_Mode instance exists.");
	}
}
