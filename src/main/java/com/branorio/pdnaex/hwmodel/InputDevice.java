package com.branorio.pdnaex.hwmodel;

import com.branorio.daqlib.DqCmdException;

/**
 * Implemented by devices whose inputs can be read. The scheme selects single, toggle or automatic
 * reads.
 */
public interface InputDevice {
	// reading states for INST, TOG, and AUTO read schemes
	public static enum InputReadScheme {
		SINGLE,
		TOGGLE,
		AUTO,
	}
	
	public boolean canReadInputData();
	
	public void readInputData() throws DqCmdException;
	
	public boolean hasInputData();
	
	public boolean isFirstReadInvalid();
	
	public InputReadScheme getInputReadScheme();	

}
