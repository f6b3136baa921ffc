/*
 * Builds a Swing control pane for one analog output channel. It holds a waveform type selector,
 * shape fields in percent, frequency, amplitude, offset and phase fields, and a grid of sweep
 * check boxes with start and end values. A controller pushes model values in through setWaveConfig
 * and setSweepConfig, and reads them back as new objects through getWaveConfig and getSweepConfig.
 * User edits reach one of the listener callbacks, which recompute enable states from the enabled
 * flag, the running flag and the selected waveform type, then report channelConfigChanged to the
 * registered Listener. The shared mIgnoreEvents flag silences those callbacks while the pane
 * writes its own controls.
 */
package com.branorio.pdnaex.hwpanel.analog;

import com.branorio.daqlib.drv3XX.WaveformParam364;
import com.branorio.daqlib.drv3XX.WaveformShape364;
import com.branorio.daqlib.drv3XX.WaveformSweep364;
import com.branorio.pdnaex.hwmodel.analog.AO364_ChannelSettings;
import com.branorio.pdnaex.hwmodel.analog.AO364_WaveformType;
import com.branorio.ui.DividerLine;
import com.branorio.ui.DoubleFormatter;
import com.branorio.ui.FloatFormatter;
import com.branorio.ui.GuiUtils;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AO364_ChannelPane extends VerticalControlPanel implements ActionListener, ChangeListener, ItemListener, PropertyChangeListener {
	//-------------------------------------------------------------------------
	//	Interfaces
	//-------------------------------------------------------------------------
	public interface Listener {
		/**
		 * Sent when the start/stop button is pressed. The pane does not flip its own running
		 * state, so the receiver is expected to call setRunning to change the button label.
		 */
		public void channelStartStopClicked(AO364_ChannelPane source);
		/**
		 * Sent when the sweep button is pressed; nothing on the pane changes as a result.
		 */
		public void channelSweepClicked(AO364_ChannelPane source);
		/**
		 * Sent after a user edit of a field, the combo or a check box, once enable states and any
		 * wave shape correction have been applied. It is not sent for values written by
		 * setWaveConfig or setSweepConfig.
		 */
		public void channelConfigChanged(AO364_ChannelPane source);
	}
	
	//-------------------------------------------------------------------------
	//	Constants
	//-------------------------------------------------------------------------
	private static final String STARTwAVE_STR = "Start";
	/**
	 * Button label while mRunning is true; the Start label is used otherwise, and buildUI starts
	 * the button with that same text.
	 */
	private static final String STOPwAVE_STR = "Stop";
	
	/**
	 * These are static, so one instance of each is shared by every pane. The matching sweep
	 * start/end fields reuse them, so they accept the same input as the main parameter field.
	 */
	private static final JFormattedTextField.AbstractFormatter sFrequencyFmt = new DoubleFormatter(0, 3, 0.001, 150000.0, false);
	private static final JFormattedTextField.AbstractFormatter sAmplitudeFmt = new DoubleFormatter(0, 3, 0.000, 24.000, false);
	private static final JFormattedTextField.AbstractFormatter sPhaseFmt = new DoubleFormatter(0, 3, 0.000, 360.000, false);
	private static final JFormattedTextField.AbstractFormatter sOffsetFmt = new DoubleFormatter(0, 3, -12.000, 12.000, false);
	
	//-------------------------------------------------------------------------
	//	Member variables
	//-------------------------------------------------------------------------
	private Listener mEventListener;
	/**
	 * Set while the pane writes its own controls, and every change, property and item callback
	 * returns at once while it is true. Writers save and restore the previous value rather than
	 * clearing it, so a nested call such as setWaveConfig into updateControlStates keeps the guard
	 * up until the outermost call ends.
	 */
	private boolean mIgnoreEvents;
	private int mChannelNum;
	/**
	 * Pane-level enable flag kept apart from JComponent's own, because updateControlStates
	 * combines it with the running state and waveform type for each control.
	 */
	private boolean mEnabled = true;
	/**
	 * Changed only through setRunning. While it is true the waveform type combo is locked and the
	 * button reads Stop.
	 */
	private boolean mRunning;
	/**
	 * Plain labels (channel title, sweep column headers, unit labels) whose only behaviour is
	 * following setEnabled; the builder methods fill it.
	 */
	private List<JLabel> mTextLabels;
	private LabeledComboBox mWaveTypeCombo;
	
	/**
	 * Shape fields show percentages while the model stores fractions, so values are multiplied by
	 * 100 on the way in and divided by 100 on the way out.
	 */
	private LabeledFormattedTextField mWshpRiseTimeField;
	private LabeledFormattedTextField mWshpDutyCycleField;
	private LabeledFormattedTextField mWshpFallTimeField;
	
	private JButton mStartStopWaveButton;
	private LabeledFormattedTextField mWprmFrequencyField;
	private LabeledFormattedTextField mWprmAmplitudeField;
	private LabeledFormattedTextField mWprmPhaseField;
	private LabeledFormattedTextField mWprmOffsetField;
	
	private JButton mSweepButton;
	/**
	 * Each sweep row is a check box plus start and end fields. setSweepConfig and getSweepConfig
	 * map each check box to one bit of the sweep flags word.
	 */
	private JCheckBox mWswpFreqCheck;
	private JFormattedTextField mWswpFreqStartField;
	private JFormattedTextField mWswpFreqEndField;
	
	private JCheckBox mWswpAmplCheck;
	private JFormattedTextField mWswpAmplStartField;
	private JFormattedTextField mWswpAmplEndField;
	
	private JCheckBox mWswpPhaseCheck;
	private JFormattedTextField mWswpPhaseStartField;
	private JFormattedTextField mWswpPhaseEndField;
	
	private JCheckBox mWswpOffsetCheck;
	private JFormattedTextField mWswpOffsetStartField;
	private JFormattedTextField mWswpOffsetEndField;
	
	private JCheckBox mSweepContinuousCheck;
	
	//-------------------------------------------------------------------------
	//	Constructor
	//-------------------------------------------------------------------------
	public AO364_ChannelPane(int channelNum) {
		super(0,0);
		// The channel number must be stored before buildUI, which puts it in the title label. The
		// label list must also exist before the builders append to it.
		mChannelNum = channelNum;
		mTextLabels = new ArrayList<>();
		buildUI();
	}
	
	//-------------------------------------------------------------------------
	//	Methods
	//-------------------------------------------------------------------------
	public void setPaneListener(Listener listener) {
		mEventListener = listener;
	}
	public int getChannelNum() { return mChannelNum; }
	/**
	 * Only refreshes the button text and enable states.
	 */
	public void setRunning(boolean running) { mRunning = running; updateControlStates(); }
	public boolean isRunning() { return mRunning; }
	
	/**
	 * Writes every waveform field from the settings with events suppressed, so no
	 * channelConfigChanged is sent, then recomputes enable states for the new waveform type. Shape
	 * fractions become percentages, e.g. a duty cycle of 0.25 shows as 25.0.
	 */
	public void setWaveConfig(AO364_ChannelSettings chanSettings) {
		boolean oldIgnoreEvents = mIgnoreEvents;
		mIgnoreEvents = true;
		
		WaveformShape364 wshp = chanSettings.getWaveShape();
		WaveformParam364 wprm = chanSettings.getWaveParams();
		
		mWaveTypeCombo.setValue(chanSettings.getWaveType());
		
		mWshpRiseTimeField.setValue(wshp.getRiseTime() * 100);
		mWshpDutyCycleField.setValue(wshp.getDutyCycle() * 100);
		mWshpFallTimeField.setValue(wshp.getFallTime() * 100);
		
		mWprmFrequencyField.setValue(wprm.getFrequency());
		// The amplitude field shows the parameter's span, and getWaveConfig sends the field back
		// as the third constructor argument.
		mWprmAmplitudeField.setValue(wprm.getSpan());
		mWprmPhaseField.setValue(wprm.getPhase());
		mWprmOffsetField.setValue(wprm.getOffset());
		
		updateControlStates();
		mIgnoreEvents = oldIgnoreEvents;
	}
	/**
	 * Builds fresh settings objects from the current field values. Each value is cast to Number
	 * and unboxed, so a field still holding null throws; setWaveConfig is expected to have filled
	 * the fields first. Percentages are divided by 100, e.g. 25.0 in Duty Cycle becomes 0.25.
	 */
	public AO364_ChannelSettings getWaveConfig() {
		float riseTime = ((Number)mWshpRiseTimeField.getValue()).floatValue() / 100;
		float dutyCycle = ((Number)mWshpDutyCycleField.getValue()).floatValue() / 100;
		float fallTime = ((Number)mWshpFallTimeField.getValue()).floatValue() / 100;
		// WaveformShape364 takes duty cycle first, not in the order the fields appear on screen.
		WaveformShape364 wshp = new WaveformShape364(dutyCycle, riseTime, fallTime);
		
		// Offset is passed before phase. The leading 47 and trailing 0.0 are fixed and come from
		// no field.
		WaveformParam364 wprm = new WaveformParam364(47,
			((Number)mWprmFrequencyField.getValue()).floatValue(),
			((Number)mWprmAmplitudeField.getValue()).floatValue(),
			((Number)mWprmOffsetField.getValue()).floatValue(),
			((Number)mWprmPhaseField.getValue()).floatValue(), 0.0);
		
		return new AO364_ChannelSettings((AO364_WaveformType)mWaveTypeCombo.getValue(), wshp, wprm);
	}
	
	/**
	 * Loads the sweep check boxes and start/end values with events suppressed. Each check box
	 * reads one bit of the flags word, the same bit getSweepConfig writes, so a round trip keeps
	 * the selections; all other bits are ignored.
	 */
	public void setSweepConfig(WaveformSweep364 sweepParams) {
		boolean oldIgnoreEvents = mIgnoreEvents;
		mIgnoreEvents = true;
		
		int flags = sweepParams.getFlags();
		mWswpFreqCheck.setSelected((flags & 0x00010000) != 0);
		mWswpAmplCheck.setSelected((flags & 0x00020000) != 0);
		mWswpPhaseCheck.setSelected((flags & 0x00080000) != 0);
		mWswpOffsetCheck.setSelected((flags & 0x00040000) != 0);
		
		mWswpFreqStartField.setValue(sweepParams.getStartFrequency());
		mWswpFreqEndField.setValue(sweepParams.getEndFrequency());
		
		mWswpAmplStartField.setValue(sweepParams.getStartAmplitude());
		mWswpAmplEndField.setValue(sweepParams.getEndAmplitude());
		
		mWswpPhaseStartField.setValue(sweepParams.getStartPhase());
		mWswpPhaseEndField.setValue(sweepParams.getEndPhase());
		
		mWswpOffsetStartField.setValue(sweepParams.getStartOffset());
		mWswpOffsetEndField.setValue(sweepParams.getEndOffset());
		
		mSweepContinuousCheck.setSelected((flags & 0x00000004) != 0);
		
		// Recomputed so each row's start/end fields follow the newly loaded check box states.
		updateControlStates();
		mIgnoreEvents = oldIgnoreEvents;
	}
	/**
	 * Builds a new sweep object from the current sweep controls. The flags always carry 0x00100000
	 * alongside the bits for the selected check boxes, and setSweepConfig does not read that bit
	 * back.
	 */
	public WaveformSweep364 getSweepConfig() {
		int flags = 0x00100000
			| (mWswpFreqCheck.isSelected() ? 0x00010000 : 0)
			| (mWswpAmplCheck.isSelected() ? 0x00020000 : 0)
			| (mWswpPhaseCheck.isSelected() ? 0x00080000 : 0)
			| (mWswpOffsetCheck.isSelected() ? 0x00040000 : 0)
			| (mSweepContinuousCheck.isSelected() ? 0x00000004 : 0);
		int frequencyMultiplier = 10;
		int frequencyDenominator = 1000;
		
		double sweepCenterFreq;
		// With frequency sweep selected, the centre is the midpoint of start and end, e.g. 100 and
		// 300 Hz give 200. Otherwise it is the main Frequency field.
		if(mWswpFreqCheck.isSelected())
			sweepCenterFreq = (((Number)mWswpFreqStartField.getValue()).doubleValue()
				+ ((Number)mWswpFreqEndField.getValue()).doubleValue()) / 2;
		else 
			sweepCenterFreq = ((Number)mWprmFrequencyField.getValue()).floatValue();
		
		// The centre is scaled by 10/1000 in double arithmetic and truncated by the int cast, so
		// 200 Hz gives 2, 1500 Hz gives 15 and anything under 100 Hz gives 0. Start/end pairs
		// follow in the order frequency, amplitude, offset, phase. Every pair is read even when
		// its check box is clear.
		return new WaveformSweep364(flags,
			frequencyDenominator, frequencyDenominator,
			(int)(sweepCenterFreq * frequencyMultiplier / frequencyDenominator),

			((Number)mWswpFreqStartField.getValue()).doubleValue(),
			((Number)mWswpFreqEndField.getValue()).doubleValue(),

			((Number)mWswpAmplStartField.getValue()).doubleValue(),
			((Number)mWswpAmplEndField.getValue()).doubleValue(),
			
			((Number)mWswpOffsetStartField.getValue()).doubleValue(),
			((Number)mWswpOffsetEndField.getValue()).doubleValue(),
			
			((Number)mWswpPhaseStartField.getValue()).doubleValue(),
			((Number)mWswpPhaseEndField.getValue()).doubleValue(),
			10.0);
	}
	
	/**
	 * Stores the pane-wide flag, applies it to the labeled fields and every plain label, then
	 * calls updateControlStates last. That way its per-control rules, which also depend on the
	 * running state and waveform type, are what remain in force.
	 */
	@Override public void setEnabled(boolean enabled) {
		mEnabled = enabled;
		
		mWaveTypeCombo.setAllEnabled(mEnabled);
		
		mWshpRiseTimeField.setAllEnabled(mEnabled);
		mWshpDutyCycleField.setAllEnabled(mEnabled);
		mWshpFallTimeField.setAllEnabled(mEnabled);
		
		mWprmFrequencyField.setAllEnabled(mEnabled);
		mWprmAmplitudeField.setAllEnabled(mEnabled);
		mWprmPhaseField.setAllEnabled(mEnabled);
		mWprmOffsetField.setAllEnabled(mEnabled);
		
		for(int i = 0; i < mTextLabels.size(); i++)
			mTextLabels.get(i).setEnabled(mEnabled);
		updateControlStates();
	}
	
	/**
	 * Derives each control's enable state from mEnabled, mRunning, the selected waveform type and
	 * the sweep check boxes. It raises mIgnoreEvents so any callback fired while it changes
	 * controls returns early instead of re-entering and notifying the Listener.
	 */
	private void updateControlStates() {
		boolean oldIgnoreEvents = mIgnoreEvents;
		mIgnoreEvents = true;
		AO364_WaveformType waveType = (AO364_WaveformType)mWaveTypeCombo.getValue();
		boolean isDc = (waveType == AO364_WaveformType.DC);
		
		mStartStopWaveButton.setEnabled(mEnabled);
		// The button stays usable while running, so the same button can stop the output.
		mStartStopWaveButton.setText(mRunning ? STOPwAVE_STR : STARTwAVE_STR);
		// The waveform type cannot change while the channel is running.
		mWaveTypeCombo.setEnabled(mEnabled && !mRunning);
		
		// Rise time applies to pulse and triangle waves; fall time and duty cycle apply only to
		// pulse. Every other type leaves all three shape fields disabled.
		mWshpRiseTimeField.setEnabled(
			mEnabled && ((waveType == AO364_WaveformType.PULSE) || (waveType == AO364_WaveformType.TRIANGLE)));
		mWshpFallTimeField.setEnabled(
			mEnabled && (waveType == AO364_WaveformType.PULSE));
		mWshpDutyCycleField.setEnabled(
			mEnabled && (waveType == AO364_WaveformType.PULSE));
		
		// DC output leaves frequency, amplitude and phase disabled; only offset stays editable for
		// it.
		mWprmFrequencyField.setEnabled(mEnabled && !isDc);
		mWprmAmplitudeField.setEnabled(mEnabled && !isDc);
		mWprmPhaseField.setEnabled(mEnabled && !isDc);
		mWprmOffsetField.setEnabled(mEnabled);
		
		boolean sweepChecked = (mWswpFreqCheck.isSelected() || mWswpAmplCheck.isSelected()
			|| mWswpPhaseCheck.isSelected() || mWswpOffsetCheck.isSelected());
		mSweepButton.setEnabled(false && mEnabled && mRunning && !isDc && sweepChecked);
		
		mWswpFreqCheck.setEnabled(false && mEnabled && !isDc);
		// Start/end fields are editable only when their row's check box is selected and the type
		// is not DC.
		mWswpFreqStartField.setEnabled(mEnabled && !isDc && mWswpFreqCheck.isSelected());
		mWswpFreqEndField.setEnabled(mEnabled && !isDc && mWswpFreqCheck.isSelected());
		
		mWswpAmplCheck.setEnabled(false && mEnabled && !isDc);
		mWswpAmplStartField.setEnabled(mEnabled && !isDc && mWswpAmplCheck.isSelected());
		mWswpAmplEndField.setEnabled(mEnabled && !isDc && mWswpAmplCheck.isSelected());
		
		mWswpPhaseCheck.setEnabled(false && mEnabled && !isDc);
		mWswpPhaseStartField.setEnabled(mEnabled && !isDc && mWswpPhaseCheck.isSelected());
		mWswpPhaseEndField.setEnabled(mEnabled && !isDc && mWswpPhaseCheck.isSelected());
		
		mWswpOffsetCheck.setEnabled(false && mEnabled && !isDc);
		mWswpOffsetStartField.setEnabled(mEnabled && !isDc && mWswpOffsetCheck.isSelected());
		mWswpOffsetEndField.setEnabled(mEnabled && !isDc && mWswpOffsetCheck.isSelected());
		
		mSweepContinuousCheck.setEnabled(false && mEnabled && !isDc);
		
		mIgnoreEvents = oldIgnoreEvents;
	}
	
	/**
	 * Keeps rise time, fall time and duty cycle, all percentages, from totalling more than 100 by
	 * reducing the fields the user did not just edit. Nothing changes when the total is 100 or
	 * less. Writes happen with events suppressed so the corrections do not re-enter stateChanged.
	 */
	private void adjustWaveShapeValues(LabeledFormattedTextField modifedField) {
		float riseTime = ((Number)mWshpRiseTimeField.getValue()).floatValue();
		float fallTime = ((Number)mWshpFallTimeField.getValue()).floatValue();
		float dutyCycle = ((Number)mWshpDutyCycleField.getValue()).floatValue();
		float total = riseTime + fallTime + dutyCycle;
		if(total <= 100) return;
		
		boolean oldIgnoreEvents = mIgnoreEvents;
		mIgnoreEvents = true;
		
		float remaining;
		// Rise edited: rise is kept and duty cycle absorbs the excess, e.g. rise 30, fall 20, duty
		// 70 becomes duty 50. If rise and fall alone exceed 100, fall is cut to 100 minus rise and
		// duty becomes 0, e.g. rise 80, fall 40 gives fall 20, duty 0.
		if(modifedField == mWshpRiseTimeField) {
			if((riseTime + fallTime) > 100) {
				remaining = 0;
				fallTime = 100 - riseTime;
			} else {
				remaining = 100 - riseTime - fallTime;
			}
			mWshpDutyCycleField.setValue(remaining);
			mWshpFallTimeField.setValue(fallTime);
		} else if(modifedField == mWshpFallTimeField) {
			// Fall edited: mirror of the rise case. Fall is kept and duty absorbs the excess, and
			// rise is cut to 100 minus fall when the two alone exceed 100.
			if((riseTime + fallTime) > 100) {
				remaining = 0;
				riseTime = 100 - fallTime;
			} else {
				remaining = 100 - riseTime - fallTime;
			}
			mWshpDutyCycleField.setValue(remaining);
			mWshpRiseTimeField.setValue(riseTime);
		} else {
			// Duty cycle edited, and any other field lands here too: duty is kept and fall time
			// absorbs the excess, e.g. rise 20, fall 30, duty 70 gives fall 10. If rise and duty
			// alone exceed 100, rise becomes 100 minus duty and fall becomes 0.
			if((riseTime + dutyCycle) > 100) {
				remaining = 0;
				riseTime = 100 - dutyCycle;
			} else {
				remaining = 100 - riseTime - dutyCycle;
			}
			mWshpRiseTimeField.setValue(riseTime);
			mWshpFallTimeField.setValue(remaining);
		}
		
		mIgnoreEvents = oldIgnoreEvents;
	}
	
	//-------------------------------------------------------------------------
	//	Interface
	//-------------------------------------------------------------------------
	@Override public void stateChanged(ChangeEvent e) {
		// Change events from the waveform combo and from the shape and parameter fields arrive
		// here.
		if(mIgnoreEvents) return;
		// Enable states are refreshed before the shape correction, and the Listener is told only
		// after it, so it reads the corrected percentages.
		updateControlStates();
		if((e.getSource() == mWshpRiseTimeField) || (e.getSource() == mWshpFallTimeField)
			|| (e.getSource() == mWshpDutyCycleField)) {
			adjustWaveShapeValues((LabeledFormattedTextField)e.getSource());
		}
		if(mEventListener != null) mEventListener.channelConfigChanged(this);
	}
	/**
	 * Receives value changes from the sweep start/end fields, which register for the value
	 * property only.
	 */
	@Override public void propertyChange(PropertyChangeEvent evt) {
		if(mIgnoreEvents) return;
		updateControlStates();
		if(mEventListener != null) mEventListener.channelConfigChanged(this);
	}
	/**
	 * Receives sweep check box toggles. Refreshing enable states is what makes each row's
	 * start/end fields follow its check box.
	 */
	@Override public void itemStateChanged(ItemEvent e) {
		if(mIgnoreEvents) return;
		updateControlStates();
		if(mEventListener != null) mEventListener.channelConfigChanged(this);
	}
	/**
	 * Button clicks are not filtered by mIgnoreEvents. With no Listener set, a click does nothing.
	 */
	@Override public void actionPerformed(ActionEvent e) {
		if(e.getSource() == mStartStopWaveButton) {
			if(mEventListener != null) mEventListener.channelStartStopClicked(this);
		} else if(e.getSource() == mSweepButton) {
			if(mEventListener != null) mEventListener.channelSweepClicked(this);
		}
	}

	//-------------------------------------------------------------------------
	//	Builder functions
	//-------------------------------------------------------------------------
	private JComponent makeWaveShapeFieldsPanel() {
		// One formatter serves all three shape fields. Each field reports to stateChanged, which
		// drives adjustWaveShapeValues.
		FloatFormatter waveShapeFmt = new FloatFormatter(1, 1, 0, 100, false);
		mWshpRiseTimeField = new LabeledFormattedTextField("Rise Time:", 4, waveShapeFmt, "%");
		mWshpRiseTimeField.setValueHorizontalAlignment(JTextField.TRAILING);
		mWshpRiseTimeField.addChangeListener(this);
		
		mWshpDutyCycleField = new LabeledFormattedTextField("Duty Cycle:", 4, waveShapeFmt, "%");
		mWshpDutyCycleField.setValueHorizontalAlignment(JTextField.TRAILING);
		mWshpDutyCycleField.addChangeListener(this);
		mWshpFallTimeField = new LabeledFormattedTextField("Fall Time:", 4,waveShapeFmt, "%");
		mWshpFallTimeField.setValueHorizontalAlignment(JTextField.TRAILING);
		mWshpFallTimeField.addChangeListener(this);
		VerticalControlPanel.equalizeLabels(mWshpRiseTimeField, mWshpDutyCycleField, mWshpFallTimeField);
		
		VerticalControlPanel waveShapePanel = new VerticalControlPanel(0,0);
		waveShapePanel.addControl(mWshpRiseTimeField, 0, true);
		waveShapePanel.addControl(mWshpDutyCycleField);
		waveShapePanel.addControl(mWshpFallTimeField, 0, false, true);
		return waveShapePanel;
	}
	
	private JComponent makeWaveParamFieldsPanel() {
		mWprmFrequencyField = new LabeledFormattedTextField("Frequency:", 7, sFrequencyFmt, "Hz");
		mWprmFrequencyField.setValueHorizontalAlignment(JTextField.TRAILING);
		mWprmFrequencyField.addChangeListener(this);
		
		mWprmAmplitudeField = new LabeledFormattedTextField("Amplitude:", 7, sAmplitudeFmt, "V");
		mWprmAmplitudeField.setValueHorizontalAlignment(JTextField.TRAILING);
		mWprmAmplitudeField.addChangeListener(this);
		
		mWprmOffsetField = new LabeledFormattedTextField("Offset:", 7, sOffsetFmt, "V");
		mWprmOffsetField.setValueHorizontalAlignment(JTextField.TRAILING);
		mWprmOffsetField.addChangeListener(this);
		
		mWprmPhaseField = new LabeledFormattedTextField("Phase:", 7, sPhaseFmt, "deg");
		mWprmPhaseField.setValueHorizontalAlignment(JTextField.TRAILING);
		mWprmPhaseField.addChangeListener(this);
		VerticalControlPanel.equalizeLabels(mWprmFrequencyField,
			mWprmAmplitudeField, mWprmPhaseField, mWprmOffsetField);
		
		VerticalControlPanel waveParamPanel = new VerticalControlPanel(0,0);
		// Fields are stacked frequency, amplitude, offset, phase, the same row order as the sweep
		// grid.
		waveParamPanel.addControl(mWprmFrequencyField, 0, true);
		waveParamPanel.addControl(mWprmAmplitudeField);
		waveParamPanel.addControl(mWprmOffsetField);
		waveParamPanel.addControl(mWprmPhaseField, 0, false, true);
		return waveParamPanel;
	}
	
	private JComponent makeWaveConfigPanel() {
		// Waveform type selector above the wave shape and wave parameter fields
		VerticalControlPanel configPanel = new VerticalControlPanel(0,0);
		// The combo offers every AO364_WaveformType value. Its change events go to stateChanged,
		// which re-evaluates which fields apply to the new type.
		mWaveTypeCombo = new LabeledComboBox("Waveform Type:", Arrays.asList(AO364_WaveformType.values()));
		mWaveTypeCombo.addChangeListener(this);
		configPanel.addControl(mWaveTypeCombo, 0, true);
		configPanel.addControl(GuiUtils.makeHorizontalBox(makeWaveShapeFieldsPanel(), 12, makeWaveParamFieldsPanel()), 0, false, true);
		return configPanel;
	}
	
	
	/**
	 * Lays out the sweep controls on a GridBagLayout. A header row holds the Sweep button and the
	 * Start/End column titles, then one row per swept quantity (check box, start field, end field,
	 * unit label) in the order frequency, amplitude, offset, phase, then a last row with the
	 * continuous check box. Start/end fields send value changes to propertyChange and check boxes
	 * send item events to itemStateChanged.
	 */
	private JComponent makeWaveSweepPanel() {
		mSweepButton = new JButton("Sweep");
		mSweepButton.addActionListener(this);
		
		JLabel sweepStartLabel = new JLabel("Start");
		// Header and unit labels join mTextLabels so setEnabled greys them along with the rest.
		mTextLabels.add(sweepStartLabel);
		JLabel sweepEndLabel = new JLabel("End");
		mTextLabels.add(sweepEndLabel);
		
		mWswpFreqCheck = new JCheckBox("Frequency:");
		GuiUtils.adjustToggleButtonInsets(mWswpFreqCheck);
		mWswpFreqCheck.addItemListener(this);
		
		// Sweep fields reuse the static formatter of the matching parameter field.
		mWswpFreqStartField = new JFormattedTextField(sFrequencyFmt);
		mWswpFreqStartField.setHorizontalAlignment(JTextField.TRAILING);
		GuiUtils.setTextFieldMaxString(mWswpFreqStartField, "000.000");
		GuiUtils.selectContentsOnFocus(mWswpFreqStartField);
		mWswpFreqStartField.addPropertyChangeListener("value", this);
		
		mWswpFreqEndField = new JFormattedTextField(sFrequencyFmt);
		mWswpFreqEndField.setHorizontalAlignment(JTextField.TRAILING);
		GuiUtils.setTextFieldMaxString(mWswpFreqEndField, "000.000");
		GuiUtils.selectContentsOnFocus(mWswpFreqEndField);
		mWswpFreqEndField.addPropertyChangeListener("value", this);
		
		mWswpAmplCheck = new JCheckBox("Amplitude:");
		GuiUtils.adjustToggleButtonInsets(mWswpAmplCheck);
		mWswpAmplCheck.addItemListener(this);
		
		mWswpAmplStartField = new JFormattedTextField(sAmplitudeFmt);
		mWswpAmplStartField.setHorizontalAlignment(JTextField.TRAILING);
		GuiUtils.setTextFieldMaxString(mWswpAmplStartField, "000.000");
		GuiUtils.selectContentsOnFocus(mWswpAmplStartField);
		mWswpAmplStartField.addPropertyChangeListener("value", this);
		
		mWswpAmplEndField = new JFormattedTextField(sAmplitudeFmt);
		mWswpAmplEndField.setHorizontalAlignment(JTextField.TRAILING);
		GuiUtils.setTextFieldMaxString(mWswpAmplEndField, "000.000");
		GuiUtils.selectContentsOnFocus(mWswpAmplEndField);
		mWswpAmplEndField.addPropertyChangeListener("value", this);
		
		mWswpOffsetCheck = new JCheckBox("Offset:");
		GuiUtils.adjustToggleButtonInsets(mWswpOffsetCheck);
		mWswpOffsetCheck.addItemListener(this);
		
		mWswpOffsetStartField = new JFormattedTextField(sOffsetFmt);
		mWswpOffsetStartField.setHorizontalAlignment(JTextField.TRAILING);
		GuiUtils.setTextFieldMaxString(mWswpOffsetStartField, "000.000");
		GuiUtils.selectContentsOnFocus(mWswpOffsetStartField);
		mWswpOffsetStartField.addPropertyChangeListener("value", this);
		
		mWswpOffsetEndField = new JFormattedTextField(sOffsetFmt);
		mWswpOffsetEndField.setHorizontalAlignment(JTextField.TRAILING);
		GuiUtils.setTextFieldMaxString(mWswpOffsetEndField, "000.000");
		GuiUtils.selectContentsOnFocus(mWswpOffsetEndField);
		mWswpOffsetEndField.addPropertyChangeListener("value", this);
		
		mWswpPhaseCheck = new JCheckBox("Phase:");
		GuiUtils.adjustToggleButtonInsets(mWswpPhaseCheck);
		mWswpPhaseCheck.addItemListener(this);
		
		mWswpPhaseStartField = new JFormattedTextField(sPhaseFmt);
		mWswpPhaseStartField.setHorizontalAlignment(JTextField.TRAILING);
		GuiUtils.setTextFieldMaxString(mWswpPhaseStartField, "000.000");
		GuiUtils.selectContentsOnFocus(mWswpPhaseStartField);
		mWswpPhaseStartField.addPropertyChangeListener("value", this);
		
		mWswpPhaseEndField = new JFormattedTextField(sPhaseFmt);
		mWswpPhaseEndField.setHorizontalAlignment(JTextField.TRAILING);
		GuiUtils.setTextFieldMaxString(mWswpPhaseEndField, "000.000");
		GuiUtils.selectContentsOnFocus(mWswpPhaseEndField);
		mWswpPhaseEndField.addPropertyChangeListener("value", this);
		
		mSweepContinuousCheck = new JCheckBox("Sweep Continuously");
		GuiUtils.adjustToggleButtonInsets(mSweepContinuousCheck);
		mSweepContinuousCheck.addItemListener(this);
		
		JLabel frequencyHzLabel = new JLabel("Hz");
		frequencyHzLabel.setFont(GuiUtils.SETTING_VALUE_FONT);
		mTextLabels.add(frequencyHzLabel);
		JLabel amplitudeVLabel = new JLabel("V");
		amplitudeVLabel.setFont(GuiUtils.SETTING_VALUE_FONT);
		mTextLabels.add(amplitudeVLabel);
		JLabel offsetVLabel = new JLabel("V");
		offsetVLabel.setFont(GuiUtils.SETTING_VALUE_FONT);
		mTextLabels.add(offsetVLabel);
		JLabel phaseDegLabel = new JLabel("deg");
		phaseDegLabel.setFont(GuiUtils.SETTING_VALUE_FONT);
		mTextLabels.add(phaseDegLabel);
		
		JPanel sweepPanel = new JPanel(new GridBagLayout());
		int row = 0, col = 0;
		
		// A fresh GridBagConstraints is made for each cell so no setting carries over from the
		// previous cell.
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.gridx = col;
		c.insets = new Insets(0, 0, 0, 0);
		c.anchor = GridBagConstraints.NORTHWEST;
		sweepPanel.add(mSweepButton, c);
		col++;
		
		c = new GridBagConstraints();
		c.gridy = row;
		c.gridx = col;
		c.insets = new Insets(0, 12, 0, 0);
		// Column titles anchor to the bottom of their cells, so they sit directly above the start
		// and end fields.
		c.anchor = GridBagConstraints.SOUTH;
		sweepPanel.add(sweepStartLabel, c);
		col++;
		
		c = new GridBagConstraints();
		c.gridy = row;
		c.gridx = col;
		c.insets = new Insets(0, 6, 0, 0);
		c.anchor = GridBagConstraints.SOUTH;
		sweepPanel.add(sweepEndLabel, c);
		row++;
		col = 0;
		
		c = new GridBagConstraints();
		c.gridy = row;
		c.gridx = col;
		c.insets = new Insets(4, 0, 0, 0);
		c.anchor = GridBagConstraints.NORTHWEST;
		sweepPanel.add(mWswpFreqCheck, c);
		col++;
		
		c = new GridBagConstraints();
		c.gridy = row;
		c.gridx = col;
		c.insets = new Insets(4, 6, 0, 0);
		c.anchor = GridBagConstraints.NORTHWEST;
		sweepPanel.add(mWswpFreqStartField, c);
		col++;
		
		c = new GridBagConstraints();
		c.gridy = row;
		c.gridx = col;
		c.insets = new Insets(4, 6, 0, 0);
		c.anchor = GridBagConstraints.NORTHWEST;
		sweepPanel.add(mWswpFreqEndField, c);
		col++;
		
		c = new GridBagConstraints();
		c.gridy = row;
		c.gridx = col;
		c.insets = new Insets(4, 6, 0, 0);
		c.anchor = GridBagConstraints.NORTHWEST;
		sweepPanel.add(frequencyHzLabel, c);
		row++;
		col = 0;
		
		c = new GridBagConstraints();
		c.gridy = row;
		c.gridx = col;
		c.insets = new Insets(4, 0, 0, 0);
		c.anchor = GridBagConstraints.NORTHWEST;
		sweepPanel.add(mWswpAmplCheck, c);
		col++;
		
		c = new GridBagConstraints();
		c.gridy = row;
		c.gridx = col;
		c.insets = new Insets(4, 6, 0, 0);
		c.anchor = GridBagConstraints.NORTHWEST;
		sweepPanel.add(mWswpAmplStartField, c);
		col++;
		
		c = new GridBagConstraints();
		c.gridy = row;
		c.gridx = col;
		c.insets = new Insets(4, 6, 0, 0);
		c.anchor = GridBagConstraints.NORTHWEST;
		sweepPanel.add(mWswpAmplEndField, c);
		col++;
		
		c = new GridBagConstraints();
		c.gridy = row;
		c.gridx = col;
		c.insets = new Insets(4, 6, 0, 0);
		c.anchor = GridBagConstraints.NORTHWEST;
		sweepPanel.add(amplitudeVLabel, c);
		row++;
		col = 0;
		
		c = new GridBagConstraints();
		c.gridy = row;
		c.gridx = col;
		c.insets = new Insets(4, 0, 0, 0);
		c.anchor = GridBagConstraints.NORTHWEST;
		sweepPanel.add(mWswpOffsetCheck, c);
		col++;
		
		c = new GridBagConstraints();
		c.gridy = row;
		c.gridx = col;
		c.insets = new Insets(4, 6, 0, 0);
		c.anchor = GridBagConstraints.NORTHWEST;
		sweepPanel.add(mWswpOffsetStartField, c);
		col++;
		
		c = new GridBagConstraints();
		c.gridy = row;
		c.gridx = col;
		c.insets = new Insets(4, 6, 0, 0);
		c.anchor = GridBagConstraints.NORTHWEST;
		sweepPanel.add(mWswpOffsetEndField, c);
		col++;
		
		c = new GridBagConstraints();
		c.gridy = row;
		c.gridx = col;
		c.insets = new Insets(4, 6, 0, 0);
		c.anchor = GridBagConstraints.NORTHWEST;
		sweepPanel.add(offsetVLabel, c);
		row++;
		col = 0;
		
		c = new GridBagConstraints();
		c.gridy = row;
		c.gridx = col;
		c.insets = new Insets(4, 0, 0, 0);
		c.anchor = GridBagConstraints.NORTHWEST;
		sweepPanel.add(mWswpPhaseCheck, c);
		col++;
		
		c = new GridBagConstraints();
		c.gridy = row;
		c.gridx = col;
		c.insets = new Insets(4, 6, 0, 0);
		c.anchor = GridBagConstraints.NORTHWEST;
		sweepPanel.add(mWswpPhaseStartField, c);
		col++;
		
		c = new GridBagConstraints();
		c.gridy = row;
		c.gridx = col;
		c.insets = new Insets(4, 6, 0, 0);
		c.anchor = GridBagConstraints.NORTHWEST;
		sweepPanel.add(mWswpPhaseEndField, c);
		col++;
		
		c = new GridBagConstraints();
		c.gridy = row;
		c.gridx = col;
		c.insets = new Insets(4, 6, 0, 0);
		c.anchor = GridBagConstraints.NORTHWEST;
		sweepPanel.add(phaseDegLabel, c);
		row++;
		col = 0;
		
		c = new GridBagConstraints();
		c.gridy = row;
		c.gridx = col;
		// Only this last cell carries weight, so the grid's spare space goes to it and the rows
		// above keep their preferred sizes at the top left.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(4, 0, 0, 0);
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx = 1.0;
		c.weighty = 1.0;
		sweepPanel.add(mSweepContinuousCheck, c);
		
		return sweepPanel;
	}
	
	/**
	 * The top row holds the channel title and the start/stop button. Below it, indented, the wave
	 * configuration and sweep panels sit side by side with a divider between them. Enable states
	 * are not computed here; they first follow the rules once setWaveConfig, setSweepConfig,
	 * setRunning or setEnabled is called.
	 */
	private void buildUI() {
		JLabel channelLabel = new JLabel("Channel " + mChannelNum);
		mTextLabels.add(channelLabel);
		// Starts with the same text as STARTwAVE_STR; updateControlStates later sets it from
		// mRunning.
		mStartStopWaveButton = new JButton("Start");
		mStartStopWaveButton.addActionListener(this);
		addControl(GuiUtils.makeHorizontalBox(channelLabel, 12, mStartStopWaveButton));
		
		increaseIndent();
		addControl(GuiUtils.makeHorizontalBox(makeWaveConfigPanel(),
			12, new DividerLine(true), 12, makeWaveSweepPanel()), 0, true, true);
	}
};
