package com.branorio.pdnaex.hwmodel;

import com.branorio.daqlib.DqCmdException;

/**
 * Connected to device that can be stopped on demand
 */
public interface RunnableBusDevice {
	
	/**
	 * Is the device bus running
	 */
	public boolean isBusRunning();
	
	/**
	 * Stop device transport
	 */
	public void stopBusRunning() throws DqCmdException;
	
}
