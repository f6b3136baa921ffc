package com.branorio.pdnaex.hwmodel;

/**
 * toString gives the display name, e.g. READ_ONLY shows "Read-only".
 */
public enum IomAccessMode  {
	FULL(		"Full"),		// connecting in diagnostic mode or not connected
	READ_ONLY(	"Read-only"),	// connecting in non-diagnostic mode and already used in diagnostic mode
	RESTRICTED(	"Restricted");	// connecting in non-diagnostic mode and already used in non-diagnostic mode

	private final String mName;
	
	private IomAccessMode(String name) {
		mName = name;
	}

	@Override
	public String toString() {
		return mName;
	}
}
