package com.branorio.pdnaex.hwpanel.countertimer;

import java.util.EventObject;

/**
 * Event object indicating a counter settings change.
 */
public class CTL_ValueChangeEvent extends EventObject {
	/**
	 * True makes the receiving settings panel refit its scroll pane, while false marks a plain
	 * settings edit.
	 */
	private boolean mModeChange;

	/**
	 * Constructs the event.
	 * 
	 * @param source
	 *            Source of the event (the sending pane).
	 * @param modeChange
	 *            True if operating mode has changed.
	 */
	public CTL_ValueChangeEvent(Object source, boolean modeChange) {
		super(source);
		mModeChange = modeChange;
	}

	/**
	 * Returns true if operating mode has changed.
	 * 
	 * @return True if operating mode has changed.
	 */
	public boolean wasModeChange() {
		return mModeChange;
	}
}
