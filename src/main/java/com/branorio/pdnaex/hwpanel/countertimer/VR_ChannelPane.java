/*
 * Swing panel for one pair of counter/timer channels: it edits a pair-wide front-end
 * configuration, a separate configuration for each of the two channels, and shows each channel's
 * latest input readings. buildUI creates the controls through makeControls and lays them out in
 * one grid row. setConfig loads two ChanCfg608 records into the controls, getConfig reads them
 * back, and setInputValues fills the read-only fields. User edits reach the single registered
 * ChangeListener as a ChangeEvent whose source is this pane, while the mPopulating flag holds back
 * that forwarding whenever the code itself is changing controls.
 */
package com.branorio.pdnaex.hwpanel.countertimer;

import com.branorio.daqlib.drv6XX.ChanCfg608;
import com.branorio.daqlib.drv6XX.InputData608;
import com.branorio.pdnaex.AboutBox;
import com.branorio.pdnaex.hwmodel.countertimer.VR_Mode;
import com.branorio.ui.DividerLine;
import com.branorio.ui.FloatFormatter;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.IntFormatter;
import com.branorio.ui.controlpanel.LabeledComboBox;
import com.branorio.ui.controlpanel.LabeledFormattedTextField;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class VR_ChannelPane extends JPanel implements ActionListener,
		ItemListener, ChangeListener, PropertyChangeListener {
	/**
	 * True only when the application version string equals this marker, ignoring case; it adds the
	 * Decoder per-channel mode and shows the ADC rate, digital out and sync fields and the
	 * timestamp, status and voltage rows.
	 */
	private boolean mDebugMode = AboutBox.getVersionString().equalsIgnoreCase(
			"[internal dev]");

	private static String START_LABEL = "Start";
	private static String STOP_LABEL = "Stop";
	private static final int TBR_RATE_MIN = 1;
	private static final int TBR_RATE_MAX = 1000;// Hz
	private static final int NTOOTH_COUNT_MIN = 0;
	private static final int NTOOTH_COUNT_MAX = 360;
	private static final int VOLTAGE_MIN = -125;// volts
	private static final int VOLTAGE_MAX = 125;// volts
	/**
	 * Pair-mode choices; updateControlsState compares the combo value to these with ==, so a match
	 * depends on the combo returning these same String objects.
	 */
	private static final String SENSOR_MODE_COUNTER = "Counter";
	private static final String SENSOR_MODE_DECODER = "Decoder";
	private ChangeListener mChangeListener;

	/**
	 * Set while the code changes controls itself (setConfig, updateControlsState); the action,
	 * item and property callbacks return early while it is true, so those changes are not reported
	 * as user edits and do not re-enter updateControlsState.
	 */
	private boolean mPopulating;
	/**
	 * Index 0 and 1 are the two channels of the pair; the per-channel arrays below use the same
	 * indexing.
	 */
	private JButton[] mStartStopButton = new JButton[2];

	private LabeledComboBox mSensingModeCombo;
	private LabeledComboBox mFrontCfgZcModeCombo;
	private LabeledComboBox mFrontCfgAptModeCombo;
	private LabeledFormattedTextField mAInRateText;
	private LabeledFormattedTextField mDOutCombo;
	private LabeledFormattedTextField mSyncInCombo;
	private LabeledFormattedTextField mSyncInPsText;
	private LabeledFormattedTextField mSyncOutCombo;

	private LabeledComboBox[] mCounterModeCombo = new LabeledComboBox[2];
	private LabeledComboBox[] mThDivCombo = new LabeledComboBox[2];
	private LabeledComboBox[] mMvAverageCombo = new LabeledComboBox[2];
	private LabeledFormattedTextField[] mTbrFreqText = new LabeledFormattedTextField[2];
	private LabeledFormattedTextField[] mNumTeethText = new LabeledFormattedTextField[2];
	private LabeledFormattedTextField[] mZToothSizeText = new LabeledFormattedTextField[2];
	private LabeledFormattedTextField[] mThFixedText = new LabeledFormattedTextField[2];
	private LabeledFormattedTextField[] mZeroLevelText = new LabeledFormattedTextField[2];

	private JTextField[] mVelocityValueField = new JTextField[2];
	private JTextField[] mPositionValueField = new JTextField[2];
	private JTextField[] mCountValueField = new JTextField[2];
	private JTextField[] mStatRegValueField = new JTextField[2];
	private JTextField[] mTimestampValueField = new JTextField[2];
	private JTextField[] mCircuitValueField = new JTextField[2];
	private JTextField[] mAdcReadValueField = new JTextField[2];

	private JLabel[] mChannelLabel = new JLabel[2];
	private JLabel[] mCircuitLabel = new JLabel[2];
	private JLabel[] mVelocityLabel = new JLabel[2];
	private JLabel[] mPositionLabel = new JLabel[2];
	private JLabel[] mCountLabel = new JLabel[2];
	private JLabel[] mTsLabel = new JLabel[2];
	private JLabel[] mSrLabel = new JLabel[2];
	private JLabel[] mArLabel = new JLabel[2];

	private Box[] mChanBox = new Box[2];
	private Box[] mCktBox = new Box[2];
	private Box[] mVelBox = new Box[2];
	private Box[] mPosBox = new Box[2];
	private Box[] mCountBox = new Box[2];
	private Box[] mStatRegBox = new Box[2];
	private Box[] mAdcReadBox = new Box[2];
	private Box[] mTsBox = new Box[2];

	/**
	 * Running flag per channel, toggled by the start/stop buttons or setRunning; here it drives
	 * only the button label and is read back through isRunning.
	 */
	private boolean[] mRunning = new boolean[2];

	private boolean mConfigEnabled = true;
	private boolean mInputEnabled = true;

	/**
	 * Absolute channel numbers of the pair, used in panel titles and by getChannelPairNum.
	 */
	private int[] mChannelNum = new int[2];

	/**
	 * Pair n covers channels 2n and 2n+1, so pair 3 gives channels 6 and 7. Controls start
	 * disabled and change only when setRunning, setConfigEnabled or setInputEnabled triggers
	 * updateControlsEnabledState.
	 */
	public VR_ChannelPane(int iChannelPairNum) {
		mChannelNum[0] = iChannelPairNum * 2;
		mChannelNum[1] = iChannelPairNum * 2 + 1;
		buildUI();
	}

	/**
	 * iChannelIdx is 0 or 1 within the pair; the refresh that follows updates the start/stop
	 * button text to match.
	 */
	public void setRunning(int iChannelIdx, boolean bRunning) {
		mRunning[iChannelIdx] = bRunning;
		updateControlsEnabledState();
	}

	public void setConfigEnabled(boolean bEnabled) {
		mConfigEnabled = bEnabled;
		updateControlsEnabledState();
	}

	public void setInputEnabled(boolean bEnabled) {
		mInputEnabled = bEnabled;
		updateControlsEnabledState();
	}

	public int getChannelPairNum() {
		// Recovers n from the first channel number; with channels 6 and 7 this returns 6 / 2 = 3.
		return mChannelNum[0] / 2;
	}

	/**
	 * Only one listener is held; a later call replaces the earlier one, and null stops
	 * notifications because fireChange checks for it.
	 */
	public void setChangeListener(ChangeListener listener) {
		mChangeListener = listener;
	}

	/**
	 * Reapplies enabled and visible state from mConfigEnabled, mInputEnabled, mRunning and
	 * mDebugMode. The updateControlsState calls with the ZC and APT combos as source rerun the
	 * rules that decide whether ZC level, APT level and APT divider may be edited, since those
	 * depend on both the config flag and the current selection.
	 */
	private void updateControlsEnabledState() {
		mFrontCfgZcModeCombo.setEnabled(mConfigEnabled);
		mFrontCfgAptModeCombo.setEnabled(mConfigEnabled);
		updateControlsState(mFrontCfgZcModeCombo, null);
		updateControlsState(mFrontCfgAptModeCombo, null);
		mAInRateText.setEnabled(mConfigEnabled);
		mAInRateText.setVisible(mDebugMode);
		mDOutCombo.setEnabled(mConfigEnabled);
		mSyncInCombo.setEnabled(mConfigEnabled);
		mSyncInPsText.setEnabled(mConfigEnabled);
		mSyncOutCombo.setEnabled(mConfigEnabled);
		for (int iX = 0; iX <= 1; iX++) {
			boolean bConfig = mConfigEnabled;
			// The button reads Stop while the channel runs and Start otherwise; its enabling
			// follows only the config flag, not the running state.
			mStartStopButton[iX].setText(mRunning[iX] ? STOP_LABEL : START_LABEL);
			mStartStopButton[iX].setEnabled(mConfigEnabled);
			mCounterModeCombo[iX].setEnabled(bConfig);
			mTbrFreqText[iX].setEnabled(bConfig);
			updateControlsState(mCounterModeCombo, null);
			mMvAverageCombo[iX].setEnabled(bConfig);
			// Input enabling greys only the velocity, position and count labels; the value fields
			// are not touched.
			mVelocityLabel[iX].setEnabled(mInputEnabled);
			mPositionLabel[iX].setEnabled(mInputEnabled);
			mCountLabel[iX].setEnabled(mInputEnabled);
			// Debug-only rows are shown or hidden here, so their visibility is first applied on
			// the first call of this method rather than at construction.
			mTsBox[iX].setVisible(mDebugMode);
			mStatRegBox[iX].setVisible(mDebugMode);
			mAdcReadBox[iX].setVisible(mDebugMode);
		}
		mDOutCombo.setVisible(mDebugMode);
		mSyncInCombo.setVisible(mDebugMode);
		mSyncInPsText.setVisible(mDebugMode);
		mSyncOutCombo.setVisible(mDebugMode);
	}

	/**
	 * Enforces the dependencies between controls after src changed; item is the ItemEvent item or
	 * null. A rule block runs only when src is the combo it concerns or one of its listener
	 * sources, except the teeth/z-tooth rule, which runs on every call. mPopulating stays true
	 * throughout so the setValue calls made here neither re-enter through itemStateChanged nor
	 * notify the listener.
	 */
	private void updateControlsState(Object src, Object item) {
		boolean bConfig;

		mPopulating = true;
		for (int iX = 0; iX <= 1; iX++) {
			// -- If this is pair mode, then set housekeeping flags:

			if (mSensingModeCombo.isListenerSource(src) || src == mSensingModeCombo) {
				// Counter pair mode turns a channel left in Decoder into Timed; Decoder pair mode
				// forces both channels to Decoder, and the per-channel mode combo is editable only
				// in Counter pair mode.
				if (mSensingModeCombo.getValue() == SENSOR_MODE_COUNTER) {
					if (mCounterModeCombo[iX].getValue() == VR_Mode.VR_MODE_DECODER) {
						mCounterModeCombo[iX].setValue(VR_Mode.VR_MODE_TIMED);
					}
				} else if (mSensingModeCombo.getValue() == SENSOR_MODE_DECODER) {
					mCounterModeCombo[iX].setValue(VR_Mode.VR_MODE_DECODER);
				}
				mCounterModeCombo[iX].setEnabled(mConfigEnabled
						&& mSensingModeCombo.getValue() == SENSOR_MODE_COUNTER);
			}

			// -- If the counter mode is decoder, propagate that to the other
			// mode boxes:

			if (mCounterModeCombo[iX].isListenerSource(src) || src == mCounterModeCombo[iX]) {
				// Decoder applies to both channels at once: choosing it on one channel copies it
				// to the partner at (iX + 1) % 2, so 0 maps to 1 and 1 to 0. When the event item
				// is Decoder but this channel no longer holds it, as on the deselect event when
				// leaving Decoder, the partner is moved to Timed.
				if (mCounterModeCombo[iX].getValue() == VR_Mode.VR_MODE_DECODER) {
					mCounterModeCombo[(iX + 1) % 2].setValue(VR_Mode.VR_MODE_DECODER);
				} else if (item == VR_Mode.VR_MODE_DECODER) {
					mCounterModeCombo[(iX + 1) % 2].setValue(VR_Mode.VR_MODE_TIMED);
				}
			}

			// -- Based on the Counter Mode selection, enable or disable the
			// teeth and zToothSize:

			bConfig = mConfigEnabled
					&& (mCounterModeCombo[iX].getValue() == VR_Mode.VR_MODE_TIMED
							|| mCounterModeCombo[iX].getValue() == VR_Mode.VR_MODE_NPULSE || mCounterModeCombo[iX]
							.getValue() == VR_Mode.VR_MODE_ZPULSE);
			mNumTeethText[iX].setEnabled(bConfig);
			mZToothSizeText[iX].setEnabled(bConfig);

			// -- Based on the zero cross mode selected, enable/disable the
			// Zero Level control:

			if (mFrontCfgZcModeCombo.isListenerSource(src) || src == mFrontCfgZcModeCombo) {
				// Only ZC index 0 (Fixed) enables the zero-cross level field.
				int iIndex = mFrontCfgZcModeCombo.getSelectedIndex();
				bConfig = (iIndex == 0);
				mZeroLevelText[iX].setEnabled(mConfigEnabled && bConfig);
			}

			// -- Based on the APT mode selected, enable/disable the APT Level
			// control:

			if (mFrontCfgAptModeCombo.isListenerSource(src) || src == mFrontCfgAptModeCombo) {
				// Shifted into the same high nibble that getConfig packs: 0x10 is index 1 (Fixed),
				// which enables the fixed APT level, and 0x20 is index 2 (Logic), which enables
				// the divider; index 0 enables neither.
				int iApt = mFrontCfgAptModeCombo.getSelectedIndex() << 4;
				bConfig = (iApt == 0x10);
				mThFixedText[iX].setEnabled(mConfigEnabled && bConfig);
				bConfig = (iApt == 0x20);
				mThDivCombo[iX].setEnabled(mConfigEnabled && bConfig);
				if (iApt == 0x0) {
					mThDivCombo[iX].setValue("1/3");
				}
			}

		}

		mPopulating = false;
	}

	/**
	 * Get and set the values in a VR_ChannelPane Combo Box. When calling to set
	 * a value, pass the new value (or null if you don't want to set a value).
	 * When calling only to get a value, pass null as the second parameter.
	 * 
	 * @param combo
	 *            APT divider or averaging combo box
	 * @param newValue
	 *            value to select, or null
	 * @return the value of the current selection, or 0 for any other combo box
	 */
	private int getSetCombo(LabeledComboBox combo, Integer newValue) {
		// Index of the last item, used as the upper clamp; with the four divider choices it is 3.
		int iItemCount = combo.getControl().getItemCount() - 1;

		// Divider values are 1-based: a value v selects index v - 1 clamped to 0..last, so 3 picks
		// index 2 while 0 and 9 clamp to indices 0 and 3; the return adds the 1 back.
		if (combo == mThDivCombo[0] || combo == mThDivCombo[1]) {
			if (newValue != null) {
				combo.setSelectedIndex(Math.max(0, Math.min(iItemCount, newValue - 1)));
			}
			return combo.getSelectedIndex() + 1;
		} else if (combo == mMvAverageCombo[0] || combo == mMvAverageCombo[1]) {
			if (newValue != null) {
				combo.setSelectedIndex((newValue == 0) ? 0 : 1);
			}
			return (combo.getSelectedIndex() == 0) ? 0 : 3;
		}
		return 0;
	}

	/**
	 * Expects at least two entries, one per channel. Pair-wide controls come only from cfgs[0], so
	 * those fields in cfgs[1] are ignored, and the ZC and APT flags are used directly as combo
	 * indices. Dependent enable states are not recomputed here.
	 */
	public void setConfig(ChanCfg608[] cfgs) {
		mPopulating = true;
		// --
		// -- Set housekeeper controls:
		if (cfgs[0].getModeFlags() == 1) {
			mSensingModeCombo.setValue(SENSOR_MODE_DECODER);
		} else {
			mSensingModeCombo.setValue(SENSOR_MODE_COUNTER);
		}
		mFrontCfgZcModeCombo.setSelectedIndex(cfgs[0].getFrontCfgZcFlag());
		mFrontCfgAptModeCombo.setSelectedIndex(cfgs[0].getFrontCfgAptFlag());
		mAInRateText.setValue(cfgs[0].getAinRate());
		mSyncInCombo.setValue(cfgs[0].getSyncInLine());
		mSyncInPsText.setValue(cfgs[0].getSyncInPrescaler());
		mSyncOutCombo.setValue(cfgs[0].getSyncOutLine());
		mDOutCombo.setValue(cfgs[0].getDigitalOutLine());

		// --
		// -- Now set per-channel controls:

		for (int iX = 0; iX <= 1; iX++) {
			// Each channel's mode flag is mapped to a VR_Mode by fromInteger; getConfig writes it
			// back through getFlag.
			mCounterModeCombo[iX].setValue(VR_Mode.fromInteger(cfgs[iX].getModeFlags()));
			mTbrFreqText[iX].setValue(cfgs[iX].getTbrPrescaler());
			mThFixedText[iX].setValue(cfgs[iX].getAptThresholdLevel());
			getSetCombo(mThDivCombo[iX], cfgs[iX].getAptThresholdDivider());
			mZeroLevelText[iX].setValue(cfgs[iX].getZeroCrossLevel());
			mNumTeethText[iX].setValue(cfgs[iX].getNumberOfTeethParameter());
			mZToothSizeText[iX].setValue(cfgs[iX].getZToothSizeParameter());
			getSetCombo(mMvAverageCombo[iX], cfgs[iX].getMovingAverageExponent());
		}
		mPopulating = false;
	}

	/**
	 * Builds a fresh two-element array in which both entries carry the same pair-wide values
	 * (front-end flags, ADC rate, sync and digital out) and differ only in per-channel fields. The
	 * casts require the field values to be Float or Integer objects; any other type throws
	 * ClassCastException.
	 */
	public ChanCfg608[] getConfig() {
		int iX;
		ChanCfg608[] thisConfig = new ChanCfg608[2];

		for (iX = 0; iX <= 1; iX++) {
			// ZC index in the low bits, APT index four bits up: ZC Chip (1) with APT Logic (2)
			// gives 1 | 0x20 = 0x21.
			int frontCfgFlags = mFrontCfgZcModeCombo.getSelectedIndex() | (mFrontCfgAptModeCombo.getSelectedIndex() << 4);
			thisConfig[iX] = new ChanCfg608(frontCfgFlags, // front
															// config flags
					((VR_Mode) mCounterModeCombo[iX].getValue()).getFlag(), // channel
																			// mode flag
					(Float) mTbrFreqText[iX].getValue(), // TBR prescaler
					(Float) mAInRateText.getValue(), // AIN rate
					(Float) mThFixedText[iX].getValue(), // APT threshold
															// level
					getSetCombo(mMvAverageCombo[iX], null), // moving
															// average
					(Float) mZeroLevelText[iX].getValue(), // zero cross level
					(Integer) mSyncInCombo.getValue(), // sync in line
					(Integer) mSyncInPsText.getValue(), // sync in prescaler
					(Integer) mSyncOutCombo.getValue(), // sync out line
					(Integer) mDOutCombo.getValue(), // digital out
					getSetCombo(mThDivCombo[iX], null), // APT divider
					(Integer) mNumTeethText[iX].getValue(), // number of teeth
					(Integer) mZToothSizeText[iX].getValue()); // z-tooth size
		}
		return thisConfig;
	}

	/**
	 * Null clears every reading; a non-null array needs two entries. Each channel is tested in
	 * order: not ready shows Settling... but still fills the timestamp, hex status and voltage;
	 * ready but disabled shows Disabled everywhere; only a ready, enabled channel shows all
	 * values. Because readiness is tested first, a channel that is both not ready and disabled
	 * shows Settling....
	 */
	public void setInputValues(InputData608[] inputData) {
		int iX;

		for (iX = 0; iX <= 1; iX++) {
			if (inputData == null) {
				mCircuitValueField[iX].setText("");
				mVelocityValueField[iX].setText("");
				mPositionValueField[iX].setText("");
				mCountValueField[iX].setText("");
				mTimestampValueField[iX].setText("");
				mStatRegValueField[iX].setText("");
				mAdcReadValueField[iX].setText("");
			} else if (!inputData[iX].wasReady()) {
				mCircuitValueField[iX].setText("Settling...");
				mVelocityValueField[iX].setText("Settling...");
				mPositionValueField[iX].setText("Settling...");
				mCountValueField[iX].setText("Settling...");
				mTimestampValueField[iX].setText(Integer
						.toString((int) (inputData[iX].getTstamp())));
				// Status register shown in hex, so 26 appears as 1a.
				mStatRegValueField[iX].setText(Integer.toHexString(inputData[iX]
						.getStatusRegister()));
				mAdcReadValueField[iX].setText(String.format("%.3f",
						inputData[iX].getAdcLastReadValue()));
			} else if (!inputData[iX].wasChannelEnabled()) {
				mCircuitValueField[iX].setText("Disabled");
				mVelocityValueField[iX].setText("Disabled");
				mPositionValueField[iX].setText("Disabled");
				mCountValueField[iX].setText("Disabled");
				mTimestampValueField[iX].setText("Disabled");
				mStatRegValueField[iX].setText("Disabled");
				mAdcReadValueField[iX].setText("Disabled");
			} else {
				mCircuitValueField[iX]
						.setText(inputData[iX].isCircuitOpen() ? "Open" : "Closed");
				// Velocity and voltage use three decimals, so 1.23456 shows as 1.235.
				mVelocityValueField[iX].setText(String.format("%.3f",
						inputData[iX].getVelocity()));
				mPositionValueField[iX].setText(Integer.toString(inputData[iX].getPosition()));
				mCountValueField[iX].setText(Integer.toString(inputData[iX].getTcount()));
				mTimestampValueField[iX].setText(inputData[iX].getTstamp() + "");
				mStatRegValueField[iX].setText(Integer.toHexString(inputData[iX]
						.getStatusRegister()));
				mAdcReadValueField[iX].setText(String.format("%.3f",
						inputData[iX].getAdcLastReadValue()));
			}
		}
	}

	/**
	 * Query if a particular channel in the channel pair is running.
	 * 
	 * @param iChannelNum
	 *            (0 or 1)
	 * @return true if the channel is running
	 */
	public boolean isRunning(int iChannelNum) {
		return mRunning[iChannelNum];
	}

	// ChangeListener interface
	public void stateChanged(ChangeEvent e) {
		// Re-raises a child control's change with this pane as source; unlike the other callbacks
		// it does not consult mPopulating.
		fireChange(new ChangeEvent(this));
	}

	/**
	 * Delivers synchronously on the calling thread to the one registered listener, if any.
	 */
	private void fireChange(ChangeEvent e) {
		if (mChangeListener != null) {
			mChangeListener.stateChanged(e);
		}
	}

	// ActionListener interface
	public void actionPerformed(ActionEvent e) {
		if (mPopulating) {
			return;
		}

		// Toggles the channel's running flag, which relabels the button through setRunning, and
		// only then notifies, so a listener calling isRunning sees the new state.
		if (e.getSource() == mStartStopButton[0]) {
			setRunning(0, !mRunning[0]);
			fireChange(new ChangeEvent(this));
		}
		if (e.getSource() == mStartStopButton[1]) {
			setRunning(1, !mRunning[1]);
			fireChange(new ChangeEvent(this));
		}
	}

	// ItemListener interface
	public void itemStateChanged(ItemEvent e) {
		if (mPopulating) {
			return;
		}

		// The listener is notified before updateControlsState cascades, so during its callback the
		// partner channel's mode may not yet follow the decoder rules.
		fireChange(new ChangeEvent(this));
		updateControlsState(e.getSource(), e.getItem());
	}

	// PropertyChangeListener interface:
	public void propertyChange(PropertyChangeEvent e) {
		if (mPopulating) {
			return;
		}
		fireChange(new ChangeEvent(this));
	}

	/**
	 * Creates the controls for one channel index. Pair-wide controls are created only for index 0,
	 * so that call must happen before the pair panel is built. Each maxText string sizes a field
	 * through its length as the column count, e.g. 1000 plus two spaces gives 6 columns.
	 */
	private void makeControls(int iChannelIdx) {

		// Operation buttons:
		mChannelLabel[iChannelIdx] = new JLabel("Operation:  ");
		mStartStopButton[iChannelIdx] = new JButton(START_LABEL);
		mStartStopButton[iChannelIdx].addActionListener(this);
		mChanBox[iChannelIdx] = GuiUtils.makeHorizontalBox(mChannelLabel[iChannelIdx], 12,
				mStartStopButton[iChannelIdx]);

		if (iChannelIdx == 0) {
			// Front end config controls:
			mSensingModeCombo = new LabeledComboBox("Pair Mode:", SENSOR_MODE_COUNTER,
					SENSOR_MODE_DECODER);
			// 100000 plus two spaces gives the ADC rate field 8 columns.
			String maxText = Integer.toString(100000) + "  "; // include
																// space for
																// label
			mAInRateText = new LabeledFormattedTextField("ADC rate:", maxText.length(),
					new FloatFormatter(1, 1, 0, 100000, false), "Hz");
			mAInRateText.setEnabled(false);
			mFrontCfgZcModeCombo = new LabeledComboBox("ZC Mode:", "Fixed", "Chip", "Logic");
			mFrontCfgZcModeCombo.setEnabled(false);
			mFrontCfgAptModeCombo = new LabeledComboBox("APT Mode:", "Chip (1/3)", "Fixed",
					"Logic 1/2" + (char) 170);
			mFrontCfgAptModeCombo.setEnabled(false);
			// 0x0fffffff is 268435455, so each of these integer fields gets 11 columns.
			maxText = Integer.toString(0x0fffffff) + "  "; // include space
															// for label
			mDOutCombo = new LabeledFormattedTextField("Digital Out: ", maxText.length(),
					new IntFormatter(false, 0, 0x0fffffff));
			mDOutCombo.setEnabled(false);
			maxText = Integer.toString(0x0fffffff) + "  "; // include space
															// for label
			mSyncInCombo = new LabeledFormattedTextField("Sync In:", maxText.length(),
					new IntFormatter(false, 0, 0x0fffffff));
			mSyncInCombo.setEnabled(false);
			maxText = Integer.toString(0x0fffffff) + "  "; // include space
															// for label
			mSyncInPsText = new LabeledFormattedTextField("Sync In PS:", maxText.length(),
					new IntFormatter(false, 0, 0x0fffffff));
			mSyncInPsText.setEnabled(false);
			maxText = Integer.toString(0x0fffffff) + "  "; // include space
															// for label
			mSyncOutCombo = new LabeledFormattedTextField("Sync Out:", maxText.length(),
					new IntFormatter(false, 0, 0x0fffffff));
			mSyncOutCombo.setEnabled(false);

			// Combos that drive updateControlsState need item listeners; the plain fields report
			// only through change listeners.
			mSensingModeCombo.addItemListener(this);
			mFrontCfgZcModeCombo.addItemListener(this);
			mFrontCfgAptModeCombo.addItemListener(this);
			mAInRateText.addChangeListener(this);
			mFrontCfgZcModeCombo.addChangeListener(this);
			mFrontCfgAptModeCombo.addChangeListener(this);
			mDOutCombo.addChangeListener(this);
			mSyncInCombo.addChangeListener(this);
			mSyncInPsText.addChangeListener(this);
			mSyncOutCombo.addChangeListener(this);
		}

		// Channel config controls (2nd row):
		if (mDebugMode) {
			// Decoder is offered in the per-channel mode list only in debug mode; otherwise the
			// list holds the three other modes.
			mCounterModeCombo[iChannelIdx] = new LabeledComboBox("Mode:", VR_Mode.VR_MODE_TIMED,
					VR_Mode.VR_MODE_NPULSE, VR_Mode.VR_MODE_ZPULSE, VR_Mode.VR_MODE_DECODER);
		} else {
			mCounterModeCombo[iChannelIdx] = new LabeledComboBox("Mode:", VR_Mode.VR_MODE_TIMED,
					VR_Mode.VR_MODE_NPULSE, VR_Mode.VR_MODE_ZPULSE);
		}
		mCounterModeCombo[iChannelIdx].setEnabled(false);
		String maxText = Integer.toString(1000) + "  "; // max TBR rate
														// plus space for
														// label
		mTbrFreqText[iChannelIdx] = new LabeledFormattedTextField("TBR Rate:", maxText.length(),
				new FloatFormatter(1, 1, 1, 1000, false), "Hz");
		mTbrFreqText[iChannelIdx].setEnabled(false);
		maxText = Integer.toString(125) + "  "; // max zero cross voltage plus
												// space for label
		mZeroLevelText[iChannelIdx] = new LabeledFormattedTextField("ZC Level:",
				maxText.length(), new FloatFormatter(1, 1, -125, 125, false), "V");
		mZeroLevelText[iChannelIdx].setEnabled(false);
		maxText = Integer.toString(125) + "  "; // max APT level plus space for
												// label
		mThFixedText[iChannelIdx] = new LabeledFormattedTextField("APT Level:", maxText.length(),
				new FloatFormatter(1, 1, -125, 125, false), "V");
		mThFixedText[iChannelIdx].setEnabled(false);
		mThDivCombo[iChannelIdx] = new LabeledComboBox("APT divider: ", "1/2", "1/4", "1/8",
				"1/16");
		mThDivCombo[iChannelIdx].setEnabled(false);
		maxText = Integer.toString(360) + "  "; // max teeth plus space for
												// label
		mNumTeethText[iChannelIdx] = new LabeledFormattedTextField("N-Pulses:   ", maxText.length(),
				new IntFormatter(false, 0, 360));
		mNumTeethText[iChannelIdx].setEnabled(false);
		maxText = Integer.toString(360) + "  "; // max ztooth size plus space
												// for label
		mZToothSizeText[iChannelIdx] = new LabeledFormattedTextField("Z-Tooth Size:",
				maxText.length(), new IntFormatter(false, -360, 360));
		mZToothSizeText[iChannelIdx].setEnabled(false);
		mMvAverageCombo[iChannelIdx] = new LabeledComboBox("Averaging: ", "Off", "On (8x)");
		mMvAverageCombo[iChannelIdx].setEnabled(false);

		// Among the per-channel controls only the mode combo gets an item listener, because its
		// changes feed the decoder rules in updateControlsState.
		mCounterModeCombo[iChannelIdx].addItemListener(this);
		mCounterModeCombo[iChannelIdx].addChangeListener(this);
		mTbrFreqText[iChannelIdx].addChangeListener(this);
		mZeroLevelText[iChannelIdx].addChangeListener(this);
		mThFixedText[iChannelIdx].addChangeListener(this);
		mThDivCombo[iChannelIdx].addChangeListener(this);
		mNumTeethText[iChannelIdx].addChangeListener(this);
		mZToothSizeText[iChannelIdx].addChangeListener(this);
		mMvAverageCombo[iChannelIdx].addChangeListener(this);

		// Output controls (3rd row):
		mCircuitLabel[iChannelIdx] = new JLabel("Circuit:");
		// Read-only, right-aligned 7-column displays filled by setInputValues.
		mCircuitValueField[iChannelIdx] = new JTextField(7);
		mCircuitValueField[iChannelIdx].setEditable(false);
		mCircuitValueField[iChannelIdx].setHorizontalAlignment(SwingConstants.TRAILING);
		mCktBox[iChannelIdx] = GuiUtils.makeHorizontalBox(mCircuitLabel[iChannelIdx], 6,
				mCircuitValueField[iChannelIdx]);
		mVelocityLabel[iChannelIdx] = new JLabel("Velocity:");
		mVelocityValueField[iChannelIdx] = new JTextField(7);
		mVelocityValueField[iChannelIdx].setEditable(false);
		mVelocityValueField[iChannelIdx].setHorizontalAlignment(SwingConstants.TRAILING);
		mVelBox[iChannelIdx] = GuiUtils.makeHorizontalBox(mVelocityLabel[iChannelIdx], 6,
				mVelocityValueField[iChannelIdx]);
		mPositionLabel[iChannelIdx] = new JLabel("Position:");
		mPositionValueField[iChannelIdx] = new JTextField(7);
		mPositionValueField[iChannelIdx].setEditable(false);
		mPositionValueField[iChannelIdx].setHorizontalAlignment(SwingConstants.TRAILING);
		mPosBox[iChannelIdx] = GuiUtils.makeHorizontalBox(mPositionLabel[iChannelIdx], 6,
				mPositionValueField[iChannelIdx]);
		mCountLabel[iChannelIdx] = new JLabel("Pulse count:");
		mCountValueField[iChannelIdx] = new JTextField(7);
		mCountValueField[iChannelIdx].setEditable(false);
		mCountValueField[iChannelIdx].setHorizontalAlignment(SwingConstants.TRAILING);
		mCountBox[iChannelIdx] = GuiUtils.makeHorizontalBox(mCountLabel[iChannelIdx], 6,
				mCountValueField[iChannelIdx]);
		mTsLabel[iChannelIdx] = new JLabel("Timestamp:");
		mTimestampValueField[iChannelIdx] = new JTextField(7);
		mTimestampValueField[iChannelIdx].setEditable(false);
		mTimestampValueField[iChannelIdx].setHorizontalAlignment(SwingConstants.TRAILING);
		mTsBox[iChannelIdx] = GuiUtils.makeHorizontalBox(mTsLabel[iChannelIdx], 6,
				mTimestampValueField[iChannelIdx]);
		mSrLabel[iChannelIdx] = new JLabel("Status:");
		mStatRegValueField[iChannelIdx] = new JTextField(7);
		mStatRegValueField[iChannelIdx].setEditable(false);
		mStatRegValueField[iChannelIdx].setHorizontalAlignment(SwingConstants.TRAILING);
		mStatRegBox[iChannelIdx] = GuiUtils.makeHorizontalBox(mSrLabel[iChannelIdx], 6,
				mStatRegValueField[iChannelIdx]);
		mArLabel[iChannelIdx] = new JLabel("Voltage:");
		mAdcReadValueField[iChannelIdx] = new JTextField(7);
		mAdcReadValueField[iChannelIdx].setEditable(false);
		mAdcReadValueField[iChannelIdx].setHorizontalAlignment(SwingConstants.TRAILING);
		mAdcReadBox[iChannelIdx] = GuiUtils.makeHorizontalBox(mArLabel[iChannelIdx], 6,
				mAdcReadValueField[iChannelIdx]);

	}

	// -- Config box methods for control panel subPanels:

	private JComponent makeChannelPairControlPanel() {
		// Builds the pair-wide column from controls created by makeControls(0); label widths are
		// equalized first so the fields line up.
		VerticalControlPanel.equalizeLabels(mAInRateText, mFrontCfgZcModeCombo,
				mFrontCfgAptModeCombo, mDOutCombo, mSyncInCombo, mSyncInPsText, mSyncOutCombo);
		GuiUtils.equalizeWidths(mFrontCfgZcModeCombo.getControl(), mFrontCfgAptModeCombo
				.getControl());
		VerticalControlPanel channelControlPanel = new VerticalControlPanel(0, 0);
		channelControlPanel.addControl(new JLabel("Channel " + mChannelNum[0] + "/"
				+ mChannelNum[1] + " Configuration:"));
		channelControlPanel.addControl(mAInRateText);
		channelControlPanel.addControl(mFrontCfgZcModeCombo);
		channelControlPanel.addControl(mFrontCfgAptModeCombo);
		channelControlPanel.addControl(mDOutCombo);
		channelControlPanel.addControl(mSyncInCombo);
		channelControlPanel.addControl(mSyncInPsText);
		channelControlPanel.addControl(mSyncOutCombo, 0, false, true);
		return channelControlPanel;
	}

	private JComponent makeChannelControlPanel(int iChannelIdx) {
		// Same layout for one channel's configuration, with label and combo widths equalized
		// within that channel only.
		VerticalControlPanel.equalizeLabels(mCounterModeCombo[iChannelIdx],
				mTbrFreqText[iChannelIdx], mZeroLevelText[iChannelIdx], mThFixedText[iChannelIdx],
				mThDivCombo[iChannelIdx], mNumTeethText[iChannelIdx], mZToothSizeText[iChannelIdx],
				mMvAverageCombo[iChannelIdx]);
		GuiUtils.equalizeWidths(mCounterModeCombo[iChannelIdx].getControl(),
				mThDivCombo[iChannelIdx].getControl(), mMvAverageCombo[iChannelIdx].getControl());
		VerticalControlPanel channelControlPanel = new VerticalControlPanel(0, 0);
		channelControlPanel.addControl(new JLabel("Channel " + mChannelNum[iChannelIdx]
				+ " Configuration:"));
		channelControlPanel.addControl(mCounterModeCombo[iChannelIdx]);
		channelControlPanel.addControl(mTbrFreqText[iChannelIdx]);
		channelControlPanel.addControl(mZeroLevelText[iChannelIdx]);
		channelControlPanel.addControl(mThFixedText[iChannelIdx]);
		channelControlPanel.addControl(mThDivCombo[iChannelIdx]);
		channelControlPanel.addControl(mNumTeethText[iChannelIdx]);
		channelControlPanel.addControl(mZToothSizeText[iChannelIdx]);
		channelControlPanel.addControl(mMvAverageCombo[iChannelIdx], 0, false, true);
		return channelControlPanel;
	}

	private JComponent makeChannelInputPanel(int iChannelIdx) {
		// Input rows are equal-width boxes so labels and value fields align down the channel's
		// column.
		VerticalControlPanel.equalizeLabels(mCircuitLabel[iChannelIdx], mVelocityLabel[iChannelIdx],
				mPositionLabel[iChannelIdx], mCountLabel[iChannelIdx], mTsLabel[iChannelIdx],
				mSrLabel[iChannelIdx], mArLabel[iChannelIdx], mChannelLabel[iChannelIdx]);
		GuiUtils.equalizeWidths(mVelBox[iChannelIdx], mCktBox[iChannelIdx], mPosBox[iChannelIdx],
				mCountBox[iChannelIdx], mTsBox[iChannelIdx], mStatRegBox[iChannelIdx],
				mAdcReadBox[iChannelIdx], mChanBox[iChannelIdx]);
		VerticalControlPanel channelInputPanel = new VerticalControlPanel(0, 0);
		channelInputPanel.addControl(new JLabel("Channel " + mChannelNum[iChannelIdx]
				+ " Input Values:"));
		channelInputPanel.addControl(mCktBox[iChannelIdx]);
		channelInputPanel.addControl(mVelBox[iChannelIdx]);
		channelInputPanel.addControl(mPosBox[iChannelIdx]);
		channelInputPanel.addControl(mCountBox[iChannelIdx]);
		channelInputPanel.addControl(mTsBox[iChannelIdx]);
		channelInputPanel.addControl(mStatRegBox[iChannelIdx]);
		channelInputPanel.addControl(mAdcReadBox[iChannelIdx], 0, false, true);
		return channelInputPanel;
	}

	/**
	 * Controls for both channels must exist before any sub-panel is built, since the panels
	 * reference them. Panels fill grid row 1 left to right: pair configuration at x 0, channel 0
	 * configuration at 2 and inputs at 4, channel 1 configuration at 6 and inputs at 8, with
	 * vertical dividers in the odd columns.
	 */
	private void buildUI() {
		int iX;
		setLayout(new GridBagLayout());

		for (iX = 0; iX <= 1; iX++) {
			makeControls(iX);
		}

		// -- Now put together and add to the panel:

		GridBagConstraints upperLeftSubPanel = new GridBagConstraints();
		upperLeftSubPanel.gridx = 0;
		upperLeftSubPanel.gridy = 0;
		upperLeftSubPanel.anchor = GridBagConstraints.WEST;


		GridBagConstraints pairPane = new GridBagConstraints();		
		pairPane.gridx = 0;
		pairPane.gridy = 1;
		pairPane.insets = new Insets(12, 12, 0, 0);
		pairPane.anchor = GridBagConstraints.NORTHWEST;
		add(makeChannelPairControlPanel(), pairPane);

		GridBagConstraints divider1 = new GridBagConstraints();		
		divider1.gridx = 1;
		divider1.gridy = 1;
		// Vertical fill stretches the divider to the full row height.
		divider1.fill = GridBagConstraints.VERTICAL;
		divider1.insets = new Insets(12, 12, 0, 0);
		add(new DividerLine(true), divider1);

		GridBagConstraints controlPane0 = new GridBagConstraints();		
		controlPane0.gridx = 2;
		controlPane0.gridy = 1;
		controlPane0.insets = new Insets(12, 12, 0, 0);
		controlPane0.anchor = GridBagConstraints.NORTHWEST;
		add(makeChannelControlPanel(0), controlPane0);

		GridBagConstraints divider2 = new GridBagConstraints();		
		divider2.gridx = 3;
		divider2.gridy = 1;
		divider2.fill = GridBagConstraints.VERTICAL;
		divider2.insets = new Insets(12, 12, 0, 0);
		add(new DividerLine(true), divider2);

		GridBagConstraints inputPane0 = new GridBagConstraints();		
		inputPane0.gridx = 4;
		inputPane0.gridy = 1;
		inputPane0.insets = new Insets(12, 12, 0, 0);
		inputPane0.anchor = GridBagConstraints.NORTHWEST;
		add(makeChannelInputPanel(0), inputPane0);

		GridBagConstraints divider3 = new GridBagConstraints();		
		divider3.gridx = 5;
		divider3.gridy = 1;
		divider3.fill = GridBagConstraints.VERTICAL;
		divider3.insets = new Insets(12, 12, 0, 0);
		add(new DividerLine(true), divider3);

		GridBagConstraints controlPane1 = new GridBagConstraints();		
		controlPane1.gridx = 6;
		controlPane1.gridy = 1;
		controlPane1.insets = new Insets(12, 12, 0, 0);
		controlPane1.anchor = GridBagConstraints.NORTHWEST;
		add(makeChannelControlPanel(1), controlPane1);

		GridBagConstraints divider4 = new GridBagConstraints();		
		divider4.gridx = 7;
		divider4.gridy = 1;
		divider4.fill = GridBagConstraints.VERTICAL;
		divider4.insets = new Insets(12, 12, 0, 0);
		add(new DividerLine(true), divider4);

		GridBagConstraints inputPane1 = new GridBagConstraints();		
		inputPane1.gridx = 8;
		inputPane1.gridy = 1;
		inputPane1.insets = new Insets(12, 12, 0, 0);
		inputPane1.anchor = GridBagConstraints.NORTHWEST;
		add(makeChannelInputPanel(1), inputPane1);
	}
}
