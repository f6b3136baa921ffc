/*
 * Settings panel for a precision timing layer, with a 100/160 MHz rate choice, a 50 Ω termination
 * checkbox, an operating mode chooser, a duty-cycle editor and one enable checkbox per channel.
 * refresh copies device state into the controls while mIsRefreshing is set, and both listener
 * methods ignore events during that time. User edits are written to the device at once, checkboxes
 * through itemStateChanged and the rate, mode and duty cycle through stateChanged. The duty-cycle
 * editor sits in a CardLayout beside an empty card, and the current mode decides which card is
 * shown.
 */
package com.branorio.pdnaex.hwpanel.countertimer;

import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.countertimer.PT651_OperatingMode;
import com.branorio.pdnaex.hwmodel.countertimer.PrecisionTimingLayer;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.ValueSliderEditPanel;
import com.branorio.ui.controlpanel.LabeledComboBox;
import com.branorio.ui.controlpanel.LabeledRadioButtonRow;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PrecisionTimingSettingsPanel extends DeviceLayerSettingsPanel
        implements ChangeListener, ItemListener
{
    /**
     * These strings are both the radio labels and the values compared in refresh and stateChanged,
     * so the text and the comparisons change together.
     */
    private static final String RATE_100_STR = "100 MHz";

    private static final String RATE_160_STR = "160 MHz";

    /**
     * Card names used to switch the duty panel between an empty card and the editor.
     */
    private static final String HIDDEN_DUTY_PANEL = "Hidden Duty Panel";

    private static final String SHOWN_DUTY_PANEL = "Shown Duty Panel";

    private PrecisionTimingLayer mDevice;

    /**
     * True only inside refresh, so control updates made there are not written back to the device.
     */
    private boolean mIsRefreshing;

    private LabeledRadioButtonRow mRateSelector;

    private JCheckBox mTerminationCheck;

    private LabeledComboBox mModeSelector;

    private ValueSliderEditPanel mDutyCycleEditor;

    private List<JCheckBox> mChannelChecks;

    private JPanel mDutyPanelCards;


    public PrecisionTimingSettingsPanel(PrecisionTimingLayer dev)
    {
        super(dev);
        mDevice = dev;
        buildUI();
        refresh();
    }


    @Override
    public void refresh()
    {
        super.refresh();

        mIsRefreshing = true;

        boolean hasFullAccess = mDevice.getParentIoModule().getAccessMode() == IomAccessMode.FULL;

        mRateSelector.setEnabled(hasFullAccess);
        // Maps the device flag to a label, e.g. isRate160 true selects "160 MHz" and false selects
        // "100 MHz".
        mRateSelector.setSelectedItem(mDevice.isRate160() ? RATE_160_STR : RATE_100_STR);

        mTerminationCheck.setEnabled(hasFullAccess);
        mTerminationCheck.setSelected(mDevice.isTerminated());

        mModeSelector.setEnabled(hasFullAccess);
        mModeSelector.setValue(mDevice.getMode());

        mDutyCycleEditor.setEnabled(hasFullAccess);
        // The editor is shown only when the current mode uses a custom duty cycle.
        setDutyControlsVisible(mDevice.getMode().usesCustomDutyCycle());
        mDutyCycleEditor.setUserValue(mDevice.getDutyCycle());

        // Indexes checkboxes by channel number and assumes the channel count has not changed since
        // buildUI made one checkbox per channel; a larger count would make get(i) throw.
        for (int i = 0; i < mDevice.getChannelCount(); ++i) {
            mChannelChecks.get(i).setEnabled(hasFullAccess);
            mChannelChecks.get(i).setSelected(mDevice.isChannelEnabled(i));
        }

        mIsRefreshing = false;
    }


    /**
     * Swapping cards hides the editor while the card panel keeps its place in the layout.
     */
    private void setDutyControlsVisible(boolean visible)
    {
        ((CardLayout) mDutyPanelCards.getLayout()).show(mDutyPanelCards, (visible
                ? SHOWN_DUTY_PANEL : HIDDEN_DUTY_PANEL));
    }


    @Override
    public void itemStateChanged(ItemEvent event)
    {
        if (mIsRefreshing)
            return;

        if (event.getSource() == mTerminationCheck) {
            mDevice.setTerminated(mTerminationCheck.isSelected());
        } else {
            // Finds the clicked channel by identity; the list index is the channel number passed
            // to the device.
            for (int i = 0; i < mChannelChecks.size(); ++i) {
                if (event.getSource() == mChannelChecks.get(i)) {
                    mDevice.setChannelEnabled(i, mChannelChecks.get(i).isSelected());
                    break;
                }
            }
        }
    }


    @Override
    public void stateChanged(ChangeEvent event)
    {
        if (mIsRefreshing)
            return;

        if (event.getSource() == mDutyCycleEditor) {
            // Rounds the editor's value to a whole number of microseconds, e.g. 2.6 becomes 3.
            mDevice.setDutyCycle(Math.round(mDutyCycleEditor.getUserValue()));
        } else if (event.getSource() == mModeSelector) {
            mDevice.setMode((PT651_OperatingMode) mModeSelector.getValue());
            // Visibility follows the mode read back from the device, not the chooser's value.
            setDutyControlsVisible(mDevice.getMode().usesCustomDutyCycle());
        } else if (event.getSource() == mRateSelector) {
            // The rate is 160 only when the selected label equals the 160 MHz string; any other
            // selection sets 100.
            mDevice.setRateIs160((mRateSelector.getSelectedItem()).equals(RATE_160_STR));
        }
    }


    private void buildUI()
    {
        addCommonLayerControls();

        mRateSelector = new LabeledRadioButtonRow("Rate:", RATE_100_STR, RATE_160_STR);
        mRateSelector.addChangeListener(this);
        addControl(mRateSelector, 0, true);

        mTerminationCheck = new JCheckBox("Enable 50 \u03a9 Termination");
        GuiUtils.adjustToggleButtonInsets(mTerminationCheck);
        mTerminationCheck.addItemListener(this);
        addControl(mTerminationCheck);

        mModeSelector = new LabeledComboBox("Mode:", (Object[]) PT651_OperatingMode.values());
        mModeSelector.addChangeListener(this);
        addControl(mModeSelector);

        mDutyCycleEditor = new ValueSliderEditPanel(150, 6, 0);
        // Allows 1 to 500000 μsec, i.e. up to half a second.
        mDutyCycleEditor.setRange(1.0F, 500000.0F);
        mDutyCycleEditor.addChangeListener(this);
        JLabel uSecLabel = new JLabel("\u03bcsec.");
        uSecLabel.setFont(GuiUtils.SETTING_VALUE_FONT);
        Box dutyCycleEditorPanel = GuiUtils.makeHorizontalBox(new JLabel("Duty Cycle:"), 6,
                mDutyCycleEditor, 6, uSecLabel, 0);
        // The empty card is added first, so it shows until refresh picks a card from the device's
        // mode.
        mDutyPanelCards = new JPanel(new CardLayout());
        mDutyPanelCards.add(new JPanel(), HIDDEN_DUTY_PANEL);
        mDutyPanelCards.add(dutyCycleEditorPanel, SHOWN_DUTY_PANEL);
        addControl(mDutyPanelCards);

        addControl(new JLabel("Enable:"), 0, true);

        mChannelChecks = new ArrayList<JCheckBox>();
        for (int i = 0; i < mDevice.getChannelCount(); ++i) {
            // Labels count from zero, e.g. a four-channel device shows Channel 0 to Channel 3.
            JCheckBox channelCheck = new JCheckBox("Channel " + i);
            GuiUtils.adjustToggleButtonInsets(channelCheck);
            mChannelChecks.add(channelCheck);
            channelCheck.addItemListener(this);
        }

        increaseIndent();

        for (int i = 0; i < mChannelChecks.size(); ++i) {
            // The last flag is true only for the final checkbox, e.g. Channel 3 of four.
            addControl(mChannelChecks.get(i), 0, false, (i == mChannelChecks.size() - 1));
        }
    }
}
