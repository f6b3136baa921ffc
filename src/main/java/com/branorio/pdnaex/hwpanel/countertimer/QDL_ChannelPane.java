/*
 * A Swing pane for one counter channel, with a start/stop button, a reset-count checkbox and two
 * exclusive reset radios, plus three read-only fields showing index, DIN and count inputs.
 * setConfig and getConfig translate between the checkbox and radio state and an integer end mode:
 * 2 is high/low reset, 3 is index reset, and 6 is no reset. The three state flags are combined in
 * updateControlsState, which each flag setter and setConfig call after a change. User clicks on
 * the button, checkbox or radios reach the single registered ChangeListener as a ChangeEvent whose
 * source is this pane.
 */
package com.branorio.pdnaex.hwpanel.countertimer;

import com.branorio.pdnaex.hwmodel.countertimer.QDL_ChannelInputValues;
import com.branorio.pdnaex.hwmodel.countertimer.QDL_ChannelSettings;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Pane with configuration settings and input values for one channel of a Quad604 layer.
 */
public class QDL_ChannelPane  extends VerticalControlPanel  implements ActionListener, ItemListener
{
    //----------
    private static String START_LABEL = "Start";
    private static String STOP_LABEL  = "Stop";

    // What channel this pane handles
    private int mChannelNum;

    // State of outer controls
    private boolean mRunning = false;
    /**
     * Both flags start true, so a new pane is editable until an owner disables it.
     */
    private boolean mConfigEnabled = true;
    private boolean mInputEnabled = true;

    // Controls and related items
    private JButton mStartStopButton;
    private JCheckBox mResetCountCheck;
    private ButtonGroup mResetButtonGroup;
    private JRadioButton mResetAtIndexRadio;
    private JRadioButton mResetAtHighLowRadio;
    private JTextField mIndexValueField;
    private JTextField mDinValueField;
    private JTextField mCountValueField;
    private JLabel mChannelLabel;
    private JLabel mIndexLabel;
    private JLabel mDinLabel;
    private JLabel mRelPosLabel;

    /**
     * Only one listener is held, so setting a new one replaces the old one; while it is null,
     * changes are not reported.
     */
    private ChangeListener mChangeListener;

    //----------

    public QDL_ChannelPane(int channelNum)
    {
        super(0, 0);

        mChannelNum = channelNum;

        // buildUI must run first, because updateControlsState dereferences the controls it
        // creates.
        buildUI();

        updateControlsState();
    }

    public void setRunning(boolean value)
    {
        mRunning = value;

        updateControlsState();
    }

    public void setConfigEnabled(boolean value)
    {
        mConfigEnabled = value;

        updateControlsState();
    }

    public void setInputEnabled(boolean value)
    {
        mInputEnabled = value;

        updateControlsState();
    }

    public int getChannelNum()
    {
        return mChannelNum;
    }

    public void setChangeListener(ChangeListener listener)
    {
        mChangeListener = listener;
    }

    /**
     * Does nothing when no listener is registered.
     */
    private void fireChange(ChangeEvent e)
    {
        // If change was effected, notify our listener
        if (mChangeListener != null)
        {
            mChangeListener.stateChanged(e);
        }
    }

    /**
     * The button stays enabled while running as long as config is enabled, so a running channel
     * can still be stopped. Reset options are editable only while stopped. For example, running
     * with config enabled gives an enabled "Stop" button and a disabled checkbox and radios. Only
     * the four labels follow mInputEnabled.
     */
    private void updateControlsState()
    {
        mStartStopButton.setText(mRunning ? STOP_LABEL : START_LABEL);
        mStartStopButton.setEnabled(mConfigEnabled);

        mResetCountCheck.setEnabled(mConfigEnabled && !mRunning);

        // The radios also need the checkbox ticked, so they grey out whenever reset is off.
        boolean enabled = mResetCountCheck.isSelected() && mConfigEnabled && !mRunning;

        mResetAtIndexRadio.setEnabled(enabled);
        mResetAtHighLowRadio.setEnabled(enabled);

        mChannelLabel.setEnabled(mInputEnabled);
        mIndexLabel.setEnabled(mInputEnabled);
        mDinLabel.setEnabled(mInputEnabled);
        mRelPosLabel.setEnabled(mInputEnabled);
    }

    /**
     * Selecting a radio or the checkbox here raises item events, which reach the listener as
     * change events. A caller pushing model state must therefore ignore them, as the settings
     * panels do with mIsRefreshing.
     */
    public void setConfig(QDL_ChannelSettings channelSettings)
    {
        int endMode = channelSettings.getEndMode();

        switch (endMode)
        {
        case 2: // reset at high or low value
            mResetAtHighLowRadio.setSelected(true);
            break;

        case 3: // reset at index value
            mResetAtIndexRadio.setSelected(true);
            break;

        default: // no reset
            // Any mode other than 2 or 3 (for example 0) is normalised to 6. The checkbox is then
            // cleared and the radios keep their previous selection.
            endMode = 6;
            break;
        }

        mResetCountCheck.setSelected(endMode != 6);

        updateControlsState();
    }

    /**
     * This is the inverse of setConfig. If the checkbox is ticked but neither radio is selected,
     * the result stays 6.
     */
    public QDL_ChannelSettings getConfig()
    {
        // No reset unless selected below
        int endMode = 6;

        if (mResetCountCheck.isSelected())
        {
            if (mResetAtIndexRadio.isSelected())
            {
                endMode = 3;
            }
            else if (mResetAtHighLowRadio.isSelected())
            {
                endMode = 2;
            }
        }

        QDL_ChannelSettings channelSettings = new QDL_ChannelSettings(endMode);

        return channelSettings;
    }

    /**
     * A null argument clears all three fields. Otherwise the two booleans show as "1" or "0", and
     * the count is narrowed to int before it is displayed.
     */
    public void setInputValues(QDL_ChannelInputValues inputValues)
    {
        if (inputValues != null)
        {
            mIndexValueField.setText(inputValues.getZ() ? "1" : "0");
            mDinValueField.setText(inputValues.getDin() ? "1" : "0");
            mCountValueField.setText(Integer.toString((int)inputValues.getCr()));
        }
        else
        {
            mIndexValueField.setText("");
            mDinValueField.setText("");
            mCountValueField.setText("");
        }
    }

    public boolean isRunning()
    {
        return mRunning;
    }

    // -----   ActionListener  implementation   -----

    public void actionPerformed(ActionEvent e)
    {
        // Only the local flag is toggled here. The listener reads isRunning() to apply the change
        // to the device.
        if (e.getSource() == mStartStopButton)
        {
            setRunning(!mRunning);

            fireChange(new ChangeEvent(this));
            return;
        }
    }

    // -----    ItemListener    implementation   -----

    public void itemStateChanged(ItemEvent e)
    {
        // Switching between the grouped radios deselects one and selects the other, so the
        // listener gets two change events.
        if (e.getSource() == mResetCountCheck)
        {
            updateControlsState();
        }

        // Fire one change event for any source
        fireChange(new ChangeEvent(this));
    }

    // ----------

    private void buildUI()
    {
        mChannelLabel = new JLabel("Channel " + mChannelNum);

        mStartStopButton = new JButton(START_LABEL);
        mStartStopButton.addActionListener(this);

        Box prefaceHrz = GuiUtils.makeHorizontalBox(mChannelLabel,
                                                    12,
                                                    mStartStopButton);

        mResetCountCheck = new JCheckBox("Reset Count");
        GuiUtils.adjustToggleButtonInsets(mResetCountCheck);
        mResetCountCheck.addItemListener(this);

        mResetButtonGroup = new ButtonGroup();

        mResetAtIndexRadio = new JRadioButton("At Index Value");
        // The index radio starts selected, so ticking the checkbox before any setConfig produces
        // end mode 3.
        mResetAtIndexRadio.setSelected(true);
        GuiUtils.adjustToggleButtonInsets(mResetAtIndexRadio);
        mResetButtonGroup.add(mResetAtIndexRadio);
        mResetAtIndexRadio.addItemListener(this);

        mResetAtHighLowRadio = new JRadioButton("At High Or Low Value");
        GuiUtils.adjustToggleButtonInsets(mResetAtHighLowRadio);
        mResetButtonGroup.add(mResetAtHighLowRadio);
        mResetAtHighLowRadio.addItemListener(this);

        // Place stack of leading inputs value displays
        mIndexLabel = new JLabel("Index:");
        // The width of 2 columns fits a single "0" or "1".
        mIndexValueField = new JTextField(2);
        mIndexValueField.setEditable(false);
        mIndexValueField.setHorizontalAlignment(JTextField.TRAILING);
        Box indexHrz = GuiUtils.makeHorizontalBox(mIndexLabel, 6, mIndexValueField);

        mDinLabel = new JLabel("DIN:");
        mDinValueField = new JTextField(2);
        mDinValueField.setEditable(false);
        mDinValueField.setHorizontalAlignment(JTextField.TRAILING);
        Box dinHrz = GuiUtils.makeHorizontalBox(mDinLabel, 6, mDinValueField);

        mRelPosLabel = new JLabel("Relative Position:");
        mCountValueField = new JTextField(7);
        mCountValueField.setEditable(false);
        mCountValueField.setHorizontalAlignment(JTextField.TRAILING);
        Box countHrz = GuiUtils.makeHorizontalBox(mRelPosLabel, 6, mCountValueField);

        // Equal label widths line up the three value fields under each other.
        GuiUtils.equalizeWidths(mIndexLabel, mDinLabel, mRelPosLabel);

        addControl(prefaceHrz);

        increaseIndent();
        addControl(mResetCountCheck, 0, true);

        increaseIndent();
        addControl(mResetAtIndexRadio);
        addControl(mResetAtHighLowRadio);
        decreaseIndent();

        addControl(indexHrz, 0, true);
        addControl(dinHrz);
        addControl(countHrz, 0, false, true);
    }
}
