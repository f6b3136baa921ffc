/*
 * Panel for one numbered counter. It holds a mode combo box, a start/stop button and a holder that
 * shows one of four mode panes at a time. All four panes exist for the panel's lifetime and all of
 * them receive settings, input values and enable states, but only the current pane answers
 * getConfig. Changes from the mode panes, mode switches and start/stop clicks all go to one
 * optional CTL_ValueChangeListener. updateControlsState works out the enable state of every
 * control from the running, config-enabled and input-enabled flags.
 */
package com.branorio.pdnaex.hwpanel.countertimer;

import com.branorio.pdnaex.hwmodel.countertimer.CTL_CounterInputValues;
import com.branorio.pdnaex.hwmodel.countertimer.CTL_CounterSettings;
import com.branorio.pdnaex.hwmodel.countertimer.CTL_Mode;
import com.branorio.ui.GuiUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * CTL_CounterPane - counter setup pane.
 */
public class CTL_CounterPane extends JPanel implements ActionListener, ChangeListener {
	private static String START_LABEL = "Start";
	private static String STOP_LABEL = "Stop";
	private JLabel mCounterLabel;
	private JComboBox mModeComboBox;
	private JButton mStartStopButton;
	private JPanel mModePaneHolder;
	private CTL_QuadratureModePane mQuadratureModePane;
	private CTL_BinCounterModePane mBinCounterModePane;
	private CTL_PwmModePane mPwmModePane;
	private CTL_PulsePeriodModePane mPulsePeriodModePane;
	/**
	 * Points to whichever of the four panes the holder currently shows; set first in the
	 * constructor.
	 */
	private CTL_ModePaneBase mCurrentModePane;
	private CTL_ValueChangeListener mValueChangeListener;
	private boolean mRunning;
	private boolean mConfigEnabled = true;
	private boolean mInputEnabled = true;
	private int mCounterNum;
	
	public CTL_CounterPane(int counterNum) {
		mCounterNum = counterNum;
		// buildUI runs before the panes exist; this is safe only because the combo box listener is
		// added after its items.
		buildUI();
		
		mQuadratureModePane = new CTL_QuadratureModePane();
		mQuadratureModePane.addChangeListener(this);
		
		mBinCounterModePane = new CTL_BinCounterModePane();
		mBinCounterModePane.addChangeListener(this);
		
		mPwmModePane = new CTL_PwmModePane();
		mPwmModePane.addChangeListener(this);
		
		mPulsePeriodModePane = new CTL_PulsePeriodModePane();
		mPulsePeriodModePane.addChangeListener(this);
		
		// Shows the pane for the first combo item (QUADRATURE) at first.
		switchModePane((CTL_Mode)mModeComboBox.getSelectedItem());
	}
	
	/**
	 * Reaction to UI changes.
	 */
	@Override
    public void actionPerformed(ActionEvent e) {
		if (e.getSource() == mModeComboBox) {
			switchModePane((CTL_Mode)mModeComboBox.getSelectedItem());
			// Only a mode switch sends true as the event's second argument; changes inside a pane
			// send false.
			fireValueChange(new CTL_ValueChangeEvent(this, true));
		} else if (e.getSource() == mStartStopButton) {
			// Flips the state and relabels the button before the listener is told.
			setRunning(!mRunning);
			fireRunChange(new CTL_ValueChangeEvent(this, false));
		}
	}

	/**
	 * Reaction to UI changes.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		fireValueChange(new CTL_ValueChangeEvent(this, false));
	}

	/**
	 * Switch to current mode pane.
	 */
	private void switchModePane(CTL_Mode mode) {
		// If the mode matches none of the four, the previous pane is added back.
		mModePaneHolder.removeAll();
		if (mode == CTL_Mode.QUADRATURE) {
			mCurrentModePane = mQuadratureModePane;
		} else if (mode == CTL_Mode.BINCOUNTER) {
			mCurrentModePane = mBinCounterModePane;
		} else if (mode == CTL_Mode.PWM) {
			mCurrentModePane = mPwmModePane;
		} else if (mode == CTL_Mode.PULSEPERIOD) {
			mCurrentModePane = mPulsePeriodModePane;
		}
		mModePaneHolder.add(mCurrentModePane, BorderLayout.CENTER);
		// Revalidate and repaint are needed so the swapped child is laid out and drawn again at
		// run time.
		mModePaneHolder.revalidate();
		mModePaneHolder.repaint();
	}
	
	/**
	 * Set value change listener.
	 */
	public void setValueChangeListener(CTL_ValueChangeListener listener) {
		mValueChangeListener = listener;
	}
	
	/**
	 * Set running state.
	 */
	public void setRunning(boolean running) {
		mRunning = running;
		updateControlsState();
	}
	
	/**
	 * Set config pane enabled state.
	 */
	public void setConfigEnabled(boolean state) {
		mConfigEnabled = state;
		updateControlsState();
	}
	
	/**
	 * Set input pane enabled state.
	 */
	public void setInputEnabled(boolean state) {
		mInputEnabled = state;
		updateControlsState();
	}
	
	/**
	 * Update controls state.
	 */
	private void updateControlsState() {
		// For example, running with config enabled gives a "Stop" button that stays enabled, while
		// the combo box and all mode controls are disabled until the counter stops.
		mStartStopButton.setText(mRunning ? STOP_LABEL : START_LABEL);
		mStartStopButton.setEnabled(mConfigEnabled);
		mCounterLabel.setEnabled(mInputEnabled);
		mModeComboBox.setEnabled(mConfigEnabled && !mRunning);
		boolean cons = mConfigEnabled && !mRunning;
		mQuadratureModePane.enableControls(cons);
		mBinCounterModePane.enableControls(cons);
		mPwmModePane.enableControls(cons);
		mPulsePeriodModePane.enableControls(cons);
		// Labels follow only the input flag, independent of the running state.
		boolean ins = mInputEnabled;
		mQuadratureModePane.enableLabels(ins);
		mBinCounterModePane.enableLabels(ins);
		mPwmModePane.enableLabels(ins);
		mPulsePeriodModePane.enableLabels(ins);
	}
	
	/**
	 * Send change event to listener.
	 */
	private void fireValueChange(CTL_ValueChangeEvent e) {
		if (mValueChangeListener != null) {
			mValueChangeListener.valueChanged(e);
		}
	}
	
	/**
	 * Send start/stop event to listener.
	 */
	private void fireRunChange(CTL_ValueChangeEvent e) {
		if (mValueChangeListener != null) {
			mValueChangeListener.counterStartStop(e);
		}
	}
	
	/**
	 * Get counter number.
	 */
	public int getCounterNum() {
		return mCounterNum;
	}
	
	/**
	 * Set configuration.
	 */
	public void setConfig(CTL_CounterSettings settings) {
		mModeComboBox.setSelectedItem(settings.getMode());
		// Switching directly here makes the shown pane follow the mode whether or not the combo
		// box selection fires an action.
		switchModePane(settings.getMode());
		// All four panes are loaded, so a later mode switch shows values from these settings.
		mQuadratureModePane.setConfig(settings);
		mBinCounterModePane.setConfig(settings);
		mPwmModePane.setConfig(settings);
		mPulsePeriodModePane.setConfig(settings);
	}
	
	/**
	 * Get configuration.
	 */
	public CTL_CounterSettings getConfig(CTL_CounterSettings settings) {
		// Only the visible pane builds the result; it takes its own mode and controls and copies
		// the remaining values from the argument.
		return mCurrentModePane.getConfig(settings);
	}
	
	/**
	 * Set input values.
	 */
	public void setInputValues(CTL_CounterInputValues values) {
		// All panes get the values, so a pane switched in later already shows the latest count.
		mQuadratureModePane.setInputValues(values);
		mBinCounterModePane.setInputValues(values);
		mPwmModePane.setInputValues(values);
		mPulsePeriodModePane.setInputValues(values);
	}
	
	/**
	 * Is counter running?
	 */
	public boolean isRunning() {
		return mRunning;
	}
	
	/**
	 * Build UI.
	 */
	private void buildUI() {
		setLayout(new GridBagLayout());
		GridBagConstraints gbc;
		int row = 0;
		
		mModeComboBox = new JComboBox();
		mModeComboBox.addItem(CTL_Mode.QUADRATURE);
		mModeComboBox.addItem(CTL_Mode.BINCOUNTER);
		mModeComboBox.addItem(CTL_Mode.PWM);
		mModeComboBox.addItem(CTL_Mode.PULSEPERIOD);
		// The listener is added after the items, so filling the combo box cannot call
		// actionPerformed before the mode panes exist.
		mModeComboBox.addActionListener(this);
		
		mCounterLabel = new JLabel("Counter " + mCounterNum + " mode:");
		mStartStopButton = new JButton(START_LABEL);
		mStartStopButton.addActionListener(this);
		
		// The label, combo box and button sit in one horizontal box with gaps of 6 and 12 pixels.
		Box b = GuiUtils.makeHorizontalBox(mCounterLabel, 6,
				mModeComboBox, 12, mStartStopButton);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = row;
		gbc.anchor = GridBagConstraints.WEST;
		add(b, gbc);
		row++;

		mModePaneHolder = new JPanel(new BorderLayout());
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = row;
		gbc.insets = new Insets(12, 12, 0, 12);
		add(mModePaneHolder, gbc);
		row++;
	}
}
