package com.branorio.pdnaex.hwpanel.analog;

import com.branorio.daqlib.drv2XX.adv.AI255_Mode;
import com.branorio.daqlib.drv2XX.adv.Adv255;
import com.branorio.pdnaex.hwmodel.analog.AI25X_ChannelInputValues;
import com.branorio.ui.controlpanel.LabeledFormattedTextField;
import com.branorio.ui.controlpanel.LabeledTextDisplay;
import com.branorio.ui.controlpanel.VerticalControlPanel;
import com.branorio.util.UnitConverter;

import javax.swing.SwingConstants;

/**
 * A control panel for a single 255-series synchro/resolver channel set to input/external excitation.
 * It only shows the values read in the current configuration; nothing can be changed here.
 */
public class AI255_InputExtExcControlPanel extends VerticalControlPanel
{
	// are we a resolver?
	private boolean mIsDeviceResolver;

	// the latest values read for input/external mode
	private AI25X_ChannelInputValues mInputValues;

	// controls
	private LabeledFormattedTextField mExcAmplitudeField;
	/**
	 * Both fields are read-only displays of measured values.
	 */
	private LabeledFormattedTextField mExcFrequencyField;
	private LabeledTextDisplay mInputAngleViewer;

	public AI255_InputExtExcControlPanel()
	{
		super(0, 0);
		buildUI();
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		mExcAmplitudeField.setAllEnabled(enabled);
		mExcFrequencyField.setAllEnabled(enabled);
		mInputAngleViewer.setAllEnabled(enabled);
	}

	/**
	 * Sets up units etc. based on the new channel mode
	 */
	public void setMode(AI255_Mode mode)
	{
		// The amplitude unit depends on the device type, so the display is redrawn.
		mIsDeviceResolver = mode.isDeviceResolver();
		updateControlValues();
	}

	/**
	 * Displays the data given.
	 */
	public void setInputValues(AI25X_ChannelInputValues values)
	{
		mInputValues = values;
		updateControlValues();
	}

	private void updateControlValues()
	{
		// Without values all displays are cleared, but the unit text below is still set.
		if (mInputValues == null)
		{
			mExcAmplitudeField.setValue("");
			mExcFrequencyField.setValue("");
			mInputAngleViewer.setValue("");
		}
		else
		{
			// The measured amplitude is in Vpp and is shown as an rms value for the device type.
			float amplitude = mInputValues.getAmplitude();
			if (mIsDeviceResolver)
				amplitude = Adv255.convVppToVlg(amplitude);
			else
				amplitude = Adv255.convVppToVll(amplitude);
			mExcAmplitudeField.setValue(amplitude);

			mExcFrequencyField.setValue(mInputValues.getFrequency());

			// The input angle is in radians and is shown in both radians and degrees.
			float inAng = mInputValues.getInputValue();
			mInputAngleViewer.setValue(AI255_ChannelPane.sInputAngleRadFormat.format(inAng) + " rad  =  " +
										AI255_ChannelPane.sInputAngleDegFormat.format(UnitConverter.radiansToDegrees(inAng)) + "\u00B0");
		}

		// set proper unit text in case the mode just changed
		mExcAmplitudeField.setUnitsText(mIsDeviceResolver ? "Vrms L-G" : "Vrms L-L");
	}


	// Building UI
	private void buildUI()
	{
		// build value display controls
		mExcAmplitudeField = new LabeledFormattedTextField("Measured Amplitude:", 7, AI255_ChannelPane.sExtExcAmpValFormatter, "V");
		mExcAmplitudeField.setEditable(false);
		mExcAmplitudeField.setValueHorizontalAlignment(SwingConstants.TRAILING);
		mExcFrequencyField = new LabeledFormattedTextField("Measured Frequency:", 7, AI255_ChannelPane.sExtExcFreqValFormatter, "Hz");
		mExcFrequencyField.setEditable(false);
		mExcFrequencyField.setValueHorizontalAlignment(SwingConstants.TRAILING);
		VerticalControlPanel.equalizeLabels(mExcAmplitudeField, mExcFrequencyField);
		mInputAngleViewer = new LabeledTextDisplay("Angle:");

		// add all controls in
		this.addControl(mExcAmplitudeField);
		this.addControl(mExcFrequencyField);
		this.addControl(mInputAngleViewer, 0, true, true);
	}

}
