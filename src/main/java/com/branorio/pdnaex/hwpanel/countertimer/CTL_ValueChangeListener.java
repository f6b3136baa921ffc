package com.branorio.pdnaex.hwpanel.countertimer;

/**
 * Observer for counter configuration changes.
 */
public interface CTL_ValueChangeListener {
	/**
	 * Notifies of counter configuration change.
	 * 
	 * @param event
	 *            The event object.
	 */
	void valueChanged(CTL_ValueChangeEvent event);

	/**
	 * Notifies that a counter was started or stopped.
	 * 
	 * @param event
	 *            The event object.
	 */
	void counterStartStop(CTL_ValueChangeEvent event);
}
