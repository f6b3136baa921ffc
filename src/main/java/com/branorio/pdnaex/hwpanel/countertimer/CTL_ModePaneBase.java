/*
 * Abstract base for the mode panes. It holds the formatters shared by all panes and a list of
 * change listeners. Each item or property event it receives becomes a ChangeEvent whose source is
 * the pane.
 */
package com.branorio.pdnaex.hwpanel.countertimer;

import com.branorio.pdnaex.hwmodel.countertimer.CTL_CounterInputValues;
import com.branorio.pdnaex.hwmodel.countertimer.CTL_CounterSettings;
import com.branorio.ui.FloatFormatter;
import com.branorio.ui.LongFormatter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * CTL_ModePaneBase - base class for all counter mode specific settings panes.
 */
public abstract class CTL_ModePaneBase extends JPanel
	implements ItemListener, PropertyChangeListener
{
	/**
	 * Static, so every pane instance shares these formatters; the static block below creates them
	 * once.
	 */
	protected static LongFormatter sLongFormatter;
	protected static FloatFormatter sPercentFormatter;
	protected static FloatFormatter sFloatFormatter;	
	
	static {
		sLongFormatter = new LongFormatter(false);
		sLongFormatter.setNegativeAllowed(false);
		// Percent values are limited to the range 0 to 100.
		sPercentFormatter = new FloatFormatter(0, 2, 0.0f, 100.0f, false);
		sFloatFormatter = new FloatFormatter(0, 2, 0.0f, Float.MAX_VALUE, false);
	}
	
	/**
	 * Listeners are called in the order they were added. Adding one twice makes it called twice,
	 * and remove takes out only the first copy.
	 */
	protected List<ChangeListener> mChangeListeners;
	
	protected CTL_ModePaneBase() {
		mChangeListeners = new ArrayList<>();
	}
	
	/**
	 * Set configuration.
	 */
	public abstract void setConfig(CTL_CounterSettings settings);
	
	/**
	 * Get configuration.
	 */
	public abstract CTL_CounterSettings getConfig(CTL_CounterSettings settings);
	
	/**
	 * Set input values.
	 */
	public abstract void setInputValues(CTL_CounterInputValues values);	
	
	/**
	 * Enable mode pane controls.
	 */
	public abstract void enableControls(boolean enable);
	
	/**
	 * Enable mode pane labels.
	 */
	public abstract void enableLabels(boolean enable);
	
	/**
	 * Add change listener.
	 */
	public void addChangeListener(ChangeListener listener) {
		mChangeListeners.add(listener);
	}
	
	/**
	 * Remove change listener.
	 */
	public void removeChangeListener(ChangeListener listener) {
		mChangeListeners.remove(listener);
	}
	
	/**
	 * Notify listeners of change.
	 */
	private void fireChange(ChangeEvent e) {
		// Listeners must not add or remove listeners while being notified, because the list is
		// being iterated.
		for (ChangeListener listener : mChangeListeners) {
			listener.stateChanged(e);
		}
	}
	
	/**
	 * Forward item state changes.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		// A check box fires an item event both when it is selected and when it is deselected, so
		// each toggle sends one change.
		fireChange(new ChangeEvent(this));
	}

	/**
	 * Forward text field changes.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		fireChange(new ChangeEvent(this));
	}	
}
