package com.branorio.pdnaex.network;

/**
 * Implement this to receive one callback for each IOM found during a scan.
 */
public interface ScanListener
{
	//PUBLIC METHODS-----------------------------------------------------------
	/**
	 * \brief Delegate routine signature for iom found notification
	 */
	void iomFound(ScanEvent e);
}
