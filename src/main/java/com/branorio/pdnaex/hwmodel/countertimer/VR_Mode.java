/*
 * Maps each counter mode to a display name and a flag value, and converts from either of them.
 * fromInteger matches after masking; fromString matches the display name exactly. Both throw
 * IllegalArgumentException when nothing matches.
 */
package com.branorio.pdnaex.hwmodel.countertimer;

public enum VR_Mode
{
	VR_MODE_TIMED("Timed", 0),
	VR_MODE_NPULSE("N-Pulse", 256),
	VR_MODE_ZPULSE("Z-Tooth", 512),
	VR_MODE_DECODER("Decoder", 1),
	;

	private final String mName;
	private final int mFlags;
	/**
	 * OR of the modes' flags: 256 | 512 | 1 = 0x301.
	 */
	private final static int ALL_MODES = 0x301;
	
	private VR_Mode(final String name, final int flags)
	{
		mName = name;
		mFlags = flags;
	}

	@Override
	public String toString()
	{
		
		return mName;
	}
	
	public int getFlag()
	{
		return mFlags;
	}

	public static VR_Mode fromInteger(final Integer modeInt)
	{
		VR_Mode resultMode = null;
		for (VR_Mode mode : values()) {
			// Bits outside 0x301 are ignored. For example, 0x104 masks to 256 (N-Pulse), while
			// 0x305 masks to 0x301, matches nothing and throws.
			if (mode.getFlag() == (modeInt & ALL_MODES)) {
				resultMode = mode;
			}
		}
		if (resultMode == null) {
			throw new IllegalArgumentException("Invalid Mode value \"" + modeInt + "\"");
		}
		return resultMode;
	}

	public static VR_Mode fromString(final String asString)
	{
		VR_Mode resultMode = null;
		for (VR_Mode mode : values()) {
			if (mode.toString().equals(asString)) {
				resultMode = mode;
			}
		}
		if (resultMode == null) {
			throw new IllegalArgumentException("Invalid Mode value string \"" + asString + "\"");
		}
		return resultMode;
	}
}
