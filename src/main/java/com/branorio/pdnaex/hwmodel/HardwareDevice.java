package com.branorio.pdnaex.hwmodel;

import com.branorio.daqlib.DqCmdException;
import com.branorio.pdnaex.hwpanel.SettingsPanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base for items in the device tree. It tracks the read, modified and missing flags and notifies
 * listeners of changes.
 */
abstract public class HardwareDevice {

	// change listener infrastructure
	private static List<ChangeListener> sChangeListeners = new ArrayList<ChangeListener>();
	/**
	 * Listeners are static, so every listener hears changes from every device.
	 */
	public static void addChangeListener(ChangeListener l) {
		sChangeListeners.add(l);
	}
	public static void removeChangeListener(ChangeListener l) {
		sChangeListeners.remove(l);
	}
	// notify interested parties that the state of one or more devices has changed
	protected void fireStateChanged() {
		ChangeEvent e = new ChangeEvent(this);
		// Runs backwards so a listener that removes itself does not cause another listener to be
		// skipped. A listener added during notification is not called in that round.
		for (int i = sChangeListeners.size()-1; i >= 0; --i) {
			sChangeListeners.get(i).stateChanged(e);
		}
	}
	
	
	// flag indicating that this device's config was read from the device
	private boolean mWasRead = false;
	// flag indicating that this device has been modified since last read/write
	private boolean mWasModified = false;
	// flag indicating that this device couldn't be found during a scan
	private boolean mMissing = false;

	public boolean wasConfigRead() {
		return mWasRead;
	}
	protected void setConfigWasRead() {
		mWasRead = true;
	}
	public boolean isModified() {
		return mWasModified;
	}
	/**
	 * Fires even when the value is unchanged, unlike setMissing.
	 */
	protected void setModified(boolean b) {
		mWasModified = b;
		fireStateChanged();	// give interested parties a chance to update their display of item state
	}
	/**
	 * Fires only on an actual change.
	 */
	protected void setMissing(boolean b) {
		if (mMissing != b) {
			mMissing = b;
			fireStateChanged();
		}
	}
	public boolean isMissing() {
		return mMissing;
	}
	
	public abstract SettingsPanel getSettingsPanel();
	
	abstract public void readConfig() throws DqCmdException;
	abstract public void writeConfig() throws DqCmdException;
	
	public abstract Icon getTreeIcon();
	
	public abstract IOModule getIOModule();
	
	public abstract String getUniqueIdentifier();
}
