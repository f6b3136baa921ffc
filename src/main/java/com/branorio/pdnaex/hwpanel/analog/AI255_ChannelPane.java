package com.branorio.pdnaex.hwpanel.analog;

import com.branorio.daqlib.drv2XX.adv.AI255_Mode;
import com.branorio.daqlib.drv2XX.adv.Adv255;
import com.branorio.pdnaex.hwmodel.analog.AI255_ChannelSettings;
import com.branorio.pdnaex.hwmodel.analog.AI25X_ChannelInputValues;
import com.branorio.ui.DoubleFormatter;
import com.branorio.ui.FloatFormatter;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.controlpanel.LabeledComboBox;
import com.branorio.ui.controlpanel.LabeledFormattedTextField;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Widget to allow configuration of one AI-255 channel.
 */
public class AI255_ChannelPane extends VerticalControlPanel implements ChangeListener, ItemListener
{
	// mode combo box entries
	private static final String DATADIR_INPUT_STR = "Input";
	private static final String DATADIR_OUTPUT_STR = "Output";
	private static final String EXCITE_INTERNAL_STR = "Internal";
	private static final String EXCITE_EXTERNAL_STR = "External";
	private static final String DEVICE_SYNCHRO_STR = "Synchro";
	private static final String DEVICE_RESOLVER_STR = "Resolver";

	// some formats used (or shared) by subcomponents
	static final FloatFormatter sIntExcAmpFieldResolverFormatter = new FloatFormatter(3, 3, Adv255.convVppToVlg(1.0f), Adv255.convVppToVlg(80.0f), false);
	/**
	 * Both internal amplitude formatters allow 1 to 80 Vpp, converted to the unit the field shows:
	 * line-to-ground for resolvers, line-to-line for synchros.
	 */
	static final FloatFormatter sIntExcAmpFieldSynchroFormatter = new FloatFormatter(3, 3, Adv255.convVppToVll(1.0f), Adv255.convVppToVll(80.0f), false);
	/**
	 * The external amplitude and frequency displays only set a lower bound of zero.
	 */
	static final FloatFormatter sExtExcAmpValFormatter = new FloatFormatter(3, 3, 0.0f, Float.MAX_VALUE, true);
	static final FloatFormatter sExtExcFreqValFormatter = new FloatFormatter(2, 2, 0.0f, Float.MAX_VALUE, true);
	/**
	 * Measured angles are shown with 5 decimals in radians and 2 decimals in degrees.
	 */
	static final NumberFormat sInputAngleRadFormat = GuiUtils.makeDecimalNumberFormat(5, 5);
	static final NumberFormat sInputAngleDegFormat = GuiUtils.makeDecimalNumberFormat(2, 2);

	// ADC value formatter
	private static final DoubleFormatter sAdcValueFormat = new DoubleFormatter(3, 3, true);


	// Change listener
	private ChangeListener mChangeListener;

	// event handler state
	private boolean mIgnoreEvents = false;
	/**
	 * Kept so updateControlStates can combine it with the device type when enabling the Z-ground
	 * check box.
	 */
	private boolean mEnabled = true;

	// the channel number this instance represents
	private int mChannelNum;

	/**
	 * getConfig() builds on this, so setConfig() must be called before the first getConfig().
	 */
	private AI255_ChannelSettings mLastConfig;
	/**
	 * One unit setting is shared by both output panels, so switching units in one also switches
	 * the other.
	 */
	private boolean mIsOutputAngleDegrees;

	// controls
	private JLabel mChannelLabel;

	private LabeledComboBox mDataDirComboBox;
	private LabeledComboBox mExcitationComboBox;
	private LabeledComboBox mDeviceComboBox;
	private JCheckBox mZGroundCheckBox;

	private JComponent mModeControlPanel;

	private AI255_InputIntExcControlPanel mInputIntExcControls;
	private AI255_InputExtExcControlPanel mInputExtExcControls;
	private AI255_OutputIntExcControlPanel mOutputIntExcControls;
	private AI255_OutputExtExcControlPanel mOutputExtExcControls;

	private JPanel mValueControlsHolder;

	/**
	 * Stays empty when the pane is built without the ADC display; setAdcValues then does nothing.
	 */
	private List<LabeledFormattedTextField> mAdcValueFields = new ArrayList<>();
	/**
	 * Only created when showAdc is true, otherwise null.
	 */
	JComponent mAdcControlPanel;

	/**
	 * Constructor - makes UI, but does not update the controls.
	 * @param channelNum the channel number, used for the label
	 * @param showAdc if true, shows ADC value panel under the configuration controls
	 */
	public AI255_ChannelPane(int channelNum, boolean showAdc)
	{
		super(0, 0);
		mChannelNum = channelNum;
		buildUI(showAdc);
	}

	public void setChangeListener(ChangeListener listener)
	{
		mChangeListener = listener;
	}

	private void fireChange(ChangeEvent evt)
	{
		if (mChangeListener != null)
			mChangeListener.stateChanged(evt);
	}

	/**
	 * Returns our channel number
	 */
	public int getChannelNum()
	{
		return mChannelNum;
	}

	/**
	 * Enables or disables all controls
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		mEnabled = enabled;

		mDataDirComboBox.setAllEnabled(mEnabled);
		mExcitationComboBox.setAllEnabled(mEnabled);
		mDeviceComboBox.setAllEnabled(mEnabled);
		mZGroundCheckBox.setEnabled(mEnabled);

		mInputIntExcControls.setEnabled(mEnabled);
		mInputExtExcControls.setEnabled(mEnabled);
		mOutputIntExcControls.setEnabled(mEnabled);
		mOutputExtExcControls.setEnabled(mEnabled);

		// Runs after the generic enabling so the Z-ground box is disabled again for resolvers even
		// when the pane is enabled.
		updateControlStates();

		mChannelLabel.setEnabled(mEnabled);
	}

	/**
	 * Sets the new configuration to display - updates based on its values
	 */
	public void setConfig(AI255_ChannelSettings config)
	{
		// no change events are fired while the controls are updated from the config
		boolean oldIgnoreEvents = mIgnoreEvents;
		// The old flag is restored rather than cleared, so a nested call cannot switch events back
		// on early.
		mIgnoreEvents = true;

		mLastConfig = config;

		AI255_Mode mode = config.getMode();
		mDataDirComboBox.setValue(mode.isDirectionOutput() ? DATADIR_OUTPUT_STR : DATADIR_INPUT_STR);
		mExcitationComboBox.setValue(mode.isExcitationExternal() ? EXCITE_EXTERNAL_STR : EXCITE_INTERNAL_STR);
		mDeviceComboBox.setValue(mode.isDeviceResolver() ? DEVICE_RESOLVER_STR : DEVICE_SYNCHRO_STR);
		mZGroundCheckBox.setSelected(mode.isZGrounded());

		// Passes the new mode to all subpanels before the values are set, so amplitudes are shown
		// in the new device type's units.
		updateControlStates();

		mInputIntExcControls.setExcAmplitude(config.getExcAmplitude());
		mInputIntExcControls.setExcFrequency(config.getExcFrequency());
		mOutputIntExcControls.setExcAmplitude(config.getExcAmplitude());
		mOutputIntExcControls.setExcFrequency(config.getExcFrequency());
		mOutputIntExcControls.setStatorValue(config.getStatorValue());
		mOutputIntExcControls.setAngleValue(config.getOutputValue());
		mOutputExtExcControls.setExpectedAmplitude(config.getExcAmplitude());
		mOutputExtExcControls.setStatorValue(config.getStatorValue());
		mOutputExtExcControls.setAngleValue(config.getOutputValue());
		// we leave external/input with no updates, as it cannot really be configured

		mIgnoreEvents = oldIgnoreEvents;
	}

	private AI255_Mode getModeFromControls()
	{
		// Values are compared by reference, so the combo box entries must be the string constants
		// declared above.
		return AI255_Mode.instanceFromConfig(mDeviceComboBox.getValue() == DEVICE_RESOLVER_STR,
				mExcitationComboBox.getValue() == EXCITE_EXTERNAL_STR,
				mDataDirComboBox.getValue() == DATADIR_OUTPUT_STR,
				mZGroundCheckBox.isSelected());
	}

	/**
	 * Returns the current config setup.
	 */
	public AI255_ChannelSettings getConfig()
	{
		// starts from the last configuration and applies the values of the controls
		// that belong to the current mode

		AI255_Mode mode = getModeFromControls();

		// Values that the current mode has no control for keep their last settings, e.g. the
		// frequency in output/external mode.
		float outputAng = mLastConfig.getOutputValue();
		float stator = mLastConfig.getStatorValue();
		float amp = mLastConfig.getExcAmplitude();
		float freq = mLastConfig.getExcFrequency();

		if (mode.isDirectionOutput())
		{
			// output controls
			if (mode.isExcitationExternal())
			{
				outputAng = mOutputExtExcControls.getAngleValue();
				stator = mOutputExtExcControls.getStatorValue();
				// External excitation has no frequency control, so the frequency stays at its last
				// value.
				amp = mOutputExtExcControls.getExpectedAmplitude();
			}
			else
			{
				outputAng = mOutputIntExcControls.getAngleValue();
				stator = mOutputIntExcControls.getStatorValue();
				amp = mOutputIntExcControls.getExcAmplitude();
				freq = mOutputIntExcControls.getExcFrequency();
			}
		}
		else
		{
			// input controls
			if (!mode.isExcitationExternal())
			{
				// have the amplitude/freq to use
				amp = mInputIntExcControls.getExcAmplitude();
				freq = mInputIntExcControls.getExcFrequency();
			}
			// input/external has no real controls to use
		}

		// Stored so the next call starts from these values.
		mLastConfig = new AI255_ChannelSettings(mode, outputAng, stator, amp, freq);
		return mLastConfig;
	}

	/**
	 * Sets the data to display on the display-type controls for input mode.
	 */
	public void setInputValues(AI25X_ChannelInputValues values)
	{
		updateControlStates();			// ensure proper controls are displayed

		// note: we use the same method for null and for actual values here
		mInputIntExcControls.setInputAngle(values == null ? null : values.getInputValue());
		// Both external panels get the same values; null clears them.
		mInputExtExcControls.setInputValues(values);
		mOutputExtExcControls.setInputValues(values);
	}

	/**
	 * Displays whatever values are passed for the ADC setting.  If the array is null, it clears out the values display area
	 * for all values.
	 */
	public void setAdcValues(double[] values)
	{
		if (mAdcValueFields.isEmpty())
			return;

		for (int i = 0; i < mAdcValueFields.size(); i++)
		{
			// A non-null array needs at least one entry per field, in the order Out-, In+, DC,
			// Temp.
			mAdcValueFields.get(i).setValue(values == null ? null : values[i]);
		}
	}

	/**
	 * Shows the value controls that match the current mode controls and passes the mode and
	 * angle units on to all value control panels.
	 */
	private void updateControlStates()
	{
		boolean oldIgnoreEvents = mIgnoreEvents;
		mIgnoreEvents = true;

		// Z-grounding only applies to synchros; for a resolver the box is cleared and disabled.
		boolean isResolver = (mDeviceComboBox.getValue() == DEVICE_RESOLVER_STR);

		// ground control
		mZGroundCheckBox.setEnabled(mEnabled && !isResolver);
		// This runs while events are ignored, so the forced clear fires no change event.
		if (isResolver)
			mZGroundCheckBox.setSelected(false);

		// make the config and use it to find the right controls to show
		AI255_Mode mode = getModeFromControls();

		VerticalControlPanel config = null;
		// Emptied first so exactly one value panel is shown at a time.
		mValueControlsHolder.removeAll();

		if (mode.isDirectionOutput())
		{
			if (mode.isExcitationExternal())
			{
				config = mOutputExtExcControls;
			}
			else
			{
				config = mOutputIntExcControls;	// internal, resolver or synchro
			}
		}
		else
		{
			if (mode.isExcitationExternal())
			{
				config = mInputExtExcControls;
			}
			else
			{
				config = mInputIntExcControls;
			}
		}

		mValueControlsHolder.add(config, BorderLayout.CENTER);
		mValueControlsHolder.revalidate();
		mValueControlsHolder.repaint();

		// Hidden panels also get the mode, so their units are already right when they are shown
		// later.
		mInputIntExcControls.setMode(mode);
		mInputExtExcControls.setMode(mode);
		mOutputIntExcControls.setMode(mode);
		mOutputExtExcControls.setMode(mode);

		mOutputIntExcControls.setAngleUnitsToDegrees(mIsOutputAngleDegrees);
		mOutputExtExcControls.setAngleUnitsToDegrees(mIsOutputAngleDegrees);


		mIgnoreEvents = oldIgnoreEvents;
	}

	// need this to re-create proper controls etc.
	@Override
	public void stateChanged(ChangeEvent e)
	{
		if (mIgnoreEvents)
			return;

		// Only the mode combo boxes can change which value panel is shown.
		if ((e.getSource() == mDataDirComboBox)
				|| (e.getSource() == mExcitationComboBox)
				|| (e.getSource() == mDeviceComboBox))
		{
			updateControlStates();
		}
		else if (e.getSource() == mOutputIntExcControls)
		{
			// The unit chosen in one output panel is copied so the other shows the same units.
			mIsOutputAngleDegrees = mOutputIntExcControls.isAngleUnitsDegrees();
			updateControlStates();	// to update all output I/O
		}
		else if (e.getSource() == mOutputExtExcControls)
		{
			mIsOutputAngleDegrees = mOutputExtExcControls.isAngleUnitsDegrees();
			updateControlStates();	// to update all output I/O
		}

		// Fired for every source while events are not ignored, including the input/internal panel.
		fireChange(new ChangeEvent(this));
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		if (mIgnoreEvents)
			return;

		// Only the Z-ground box is registered as item listener; it does not change which value
		// panel is shown.
		fireChange(new ChangeEvent(this));
	}

	// making auxiliary controls
	private void makeModeControlPanel()
	{
		mDataDirComboBox = new LabeledComboBox("Mode:", DATADIR_INPUT_STR, DATADIR_OUTPUT_STR);
		mDataDirComboBox.addChangeListener(this);
		mExcitationComboBox = new LabeledComboBox("Excitation:", EXCITE_INTERNAL_STR, EXCITE_EXTERNAL_STR);
		mExcitationComboBox.addChangeListener(this);
		mDeviceComboBox = new LabeledComboBox("Device:", DEVICE_SYNCHRO_STR, DEVICE_RESOLVER_STR);
		mDeviceComboBox.addChangeListener(this);
		mZGroundCheckBox = new JCheckBox("Z-Grounded");
		mZGroundCheckBox.addItemListener(this);

		mModeControlPanel = GuiUtils.makeHorizontalBox(mDataDirComboBox, 12, mExcitationComboBox, 12,
													mDeviceComboBox, 12, mZGroundCheckBox);
	}

	private void makeAdcValueDisplayPanel()
	{
		mAdcControlPanel = Box.createHorizontalBox();

		LabeledFormattedTextField vf;
		// The field order here is the index order used by setAdcValues.
		for (int i = 0; i < 4; i++)
		{
			String s = "";
			String unit = "";
			switch (i)
			{
				case 0:
					s = "Out-:";
					unit = "V";
					break;

				case 1:
					s = "In+:";
					unit = "V";
					break;

				case 2:
					s = "DC:";
					unit = "A";
					break;

				case 3:
					s = "Temp.:";
					unit = "\u00B0C";
					break;
			}

			vf = new LabeledFormattedTextField(s, 6, sAdcValueFormat, unit);
			vf.setEditable(false);
			vf.setValueHorizontalAlignment(SwingConstants.TRAILING);
			mAdcValueFields.add(vf);

			// The spacing goes between fields, not before the first one.
			if (i > 0)
				mAdcControlPanel.add(Box.createHorizontalStrut(12));
			mAdcControlPanel.add(vf);
		}
	}


	// building UI
	private void buildUI(boolean showAdc)
	{
		mChannelLabel = new JLabel("Channel " + mChannelNum);
		this.addControl(mChannelLabel);

		// put all of the rest in some indentation
		this.increaseIndent();

		makeModeControlPanel();
		this.addControl(mModeControlPanel, 0, true);

		// set up the subpanels
		mInputIntExcControls = new AI255_InputIntExcControlPanel();
		mInputIntExcControls.setChangeListener(this);
		// No listener is set because this panel has no editable fields.
		mInputExtExcControls = new AI255_InputExtExcControlPanel();
		mOutputIntExcControls = new AI255_OutputIntExcControlPanel();
		mOutputIntExcControls.setChangeListener(this);
		mOutputExtExcControls = new AI255_OutputExtExcControlPanel();
		mOutputExtExcControls.setChangeListener(this);

		mValueControlsHolder = new JPanel(new BorderLayout());
		mValueControlsHolder.add(mInputIntExcControls, BorderLayout.CENTER);		// only show by default
		this.addControl(mValueControlsHolder, 0, true, !showAdc);

		if (showAdc)	// create the ADC value panel
		{
			makeAdcValueDisplayPanel();
			this.addControl(mAdcControlPanel, 0, true, true);
		}
	}

}
