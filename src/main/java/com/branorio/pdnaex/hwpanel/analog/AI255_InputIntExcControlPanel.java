package com.branorio.pdnaex.hwpanel.analog;

import com.branorio.daqlib.drv2XX.adv.AI255_Mode;
import com.branorio.daqlib.drv2XX.adv.Adv255;
import com.branorio.ui.FloatFormatter;
import com.branorio.ui.controlpanel.LabeledFormattedTextField;
import com.branorio.ui.controlpanel.LabeledTextDisplay;
import com.branorio.ui.controlpanel.VerticalControlPanel;
import com.branorio.util.UnitConverter;

import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A control panel for a single analog 255-series synchro/resolver channel set to input/internal excitation.
 * It shows the excitation amplitude and frequency for the channel and the measured angle.
 */
public class AI255_InputIntExcControlPanel extends VerticalControlPanel implements ChangeListener
{
	// Change listener for change events
	private ChangeListener mChangeListener;

	// are we a resolver?
	private boolean mIsDeviceResolver;

	// excitation amplitude, as a Vpp value
	private float mExcAmplitudeVpp;
	/**
	 * Excitation frequency in Hz.
	 */
	private float mExcFrequency;

	// controls
	private LabeledFormattedTextField mExcAmplitudeField;
	private LabeledFormattedTextField mExcFrequencyField;
	private LabeledTextDisplay mInputAngleViewer;

	public AI255_InputIntExcControlPanel()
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

	public void setChangeListener(ChangeListener listener)
	{
		mChangeListener = listener;
	}

	// fires a change event for our fields
	private void fireChange(ChangeEvent evt)
	{
		if (mChangeListener != null)
			mChangeListener.stateChanged(evt);
	}

	// field modification notification. we cache the last settings
	@Override
	public void stateChanged(ChangeEvent e)
	{
		if (e.getSource() == mExcAmplitudeField)
		{
			// convert the field value to a Vpp
			float amp = ((Number)mExcAmplitudeField.getValue()).floatValue();
			if (mIsDeviceResolver)
				mExcAmplitudeVpp = Adv255.convVlgToVpp(amp);
			else
				mExcAmplitudeVpp = Adv255.convVllToVpp(amp);
		}
		else if (e.getSource() == mExcFrequencyField)
		{
			mExcFrequency = ((Number)mExcFrequencyField.getValue()).floatValue();
		}

		// Fired for changes to either field.
		fireChange(new ChangeEvent(this));
	}

	/**
	 * Sets up units etc. based on the new channel mode
	 */
	public void setMode(AI255_Mode config)
	{
		mIsDeviceResolver = config.isDeviceResolver();
		updateControlValues();
	}

	/**
	 * Sets the new excitation amplitude in Vpp
	 */
	public void setExcAmplitude(float amp)
	{
		mExcAmplitudeVpp = amp;
		updateControlValues();
	}

	public void setExcFrequency(float freq)
	{
		mExcFrequency = freq;
		updateControlValues();
	}

	public float getExcAmplitude()
	{
		return mExcAmplitudeVpp;
	}

	public float getExcFrequency()
	{
		return mExcFrequency;
	}

	private void updateControlValues()
	{
		// frequency
		mExcFrequencyField.setValue(mExcFrequency);

		// amplitude is a little more work
		if (mIsDeviceResolver)
		{
			// The formatter is set before the value so the value uses the resolver range and
			// format.
			mExcAmplitudeField.setFormatter(AI255_ChannelPane.sIntExcAmpFieldResolverFormatter);
			mExcAmplitudeField.setValue(Adv255.convVppToVlg(mExcAmplitudeVpp));
			mExcAmplitudeField.setUnitsText("Vrms L-G");
		}
		else
		{
			// Same ordering for synchros, with the range in line-to-line units.
			mExcAmplitudeField.setFormatter(AI255_ChannelPane.sIntExcAmpFieldSynchroFormatter);
			mExcAmplitudeField.setValue(Adv255.convVppToVll(mExcAmplitudeVpp));
			mExcAmplitudeField.setUnitsText("Vrms L-L");
		}
	}

	/**
	 * Displays the angle measured at ADC, in radians.
	 */
	public void setInputAngle(Float rads)
	{
		// Null clears the angle display.
		if (rads == null)
			mInputAngleViewer.setValue("");
		else
			mInputAngleViewer.setValue(AI255_ChannelPane.sInputAngleRadFormat.format(rads) + " rad  =  " +
										AI255_ChannelPane.sInputAngleDegFormat.format(UnitConverter.radiansToDegrees(rads.floatValue())) + "\u00B0");
	}

	// Building UI
	private void buildUI()
	{
		// amplitude is entered in Vrms L-x, while frequency is entered in Hz
		mExcAmplitudeField = new LabeledFormattedTextField("Excitation Amplitude:", 7, null, "V");
		// Created without a formatter; updateControlValues assigns the resolver or synchro
		// formatter on the first setMode or setter call.
		mExcAmplitudeField.setValueHorizontalAlignment(SwingConstants.TRAILING);
		mExcAmplitudeField.addChangeListener(this);
		// Frequency entry is limited to 50 to 4000 Hz with 2 decimals.
		mExcFrequencyField = new LabeledFormattedTextField("Excitation Frequency:", 7, new FloatFormatter(2, 2, 50.0f, 4000.0f, false), "Hz");
		mExcFrequencyField.setValueHorizontalAlignment(SwingConstants.TRAILING);
		mExcFrequencyField.addChangeListener(this);
		VerticalControlPanel.equalizeLabels(mExcAmplitudeField, mExcFrequencyField);

		mInputAngleViewer = new LabeledTextDisplay("Angle:");

		this.addControl(mExcAmplitudeField);
		this.addControl(mExcFrequencyField);

		this.addControl(mInputAngleViewer, 0, true, true);

	}

}
