/*
 * Settings panel for an IRIG device layer, with six tabs: timekeeper, input, output, TTL, PLL and
 * GPS. refresh pulls the device's state into every sub-pane and enables controls according to full
 * access and whether input or output is running. refreshInputs updates only the live readings,
 * which are the timekeeper time and GPS status and messages. Edits in the sub-panes arrive in
 * stateChanged and are written at once through the matching device setter. The start/stop buttons
 * flip the device's running state and then call refresh so the labels and enabled states follow.
 */
package com.branorio.pdnaex.hwpanel.countertimer;

import com.branorio.daqlib.DqCmdException;
import com.branorio.pdnaex.ErrorReporter;
import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.countertimer.IrigLayer;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.pdnaex.hwpanel.InputSettingsPanel;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class IrigSettingsPanel extends DeviceLayerSettingsPanel
        implements InputSettingsPanel, ActionListener, ChangeListener
{
    /**
     * Each button's text is switched between the start and stop strings by refresh to match the
     * device's running state.
     */
    private static final String START_INPUT_BUTTON_STR = "Start Input";

    private static final String STOP_INPUT_BUTTON_STR = "Stop Input";

    private static final String START_OUTPUT_BUTTON_STR = "Start Output";

    private static final String STOP_OUTPUT_BUTTON_STR = "Stop Output";

    private IrigLayer mDevice;

    private JTabbedPane mTabPane;

    private IRIG_TimekeeperConfigPane mTimekeeperPane;

    private IRIG_TimecodeConfigPane mInputTimecodePane;

    private IRIG_TimecodeConfigPane mOutputTimecodePane;

    private IRIG_TTLOutputConfigPane mTtlOutputPane;

    private IRIG_PLLSynthConfigPane mPllSynthPane;

    private IRIG_GPSControlPane mGpsControlPane;

    private JButton mInputToggleBut;

    private JButton mOutputToggleBut;


    public IrigSettingsPanel(IrigLayer dev)
    {
        super(dev);
        mDevice = dev;
        buildUI();
        // refresh touches every sub-pane, so it has to come after buildUI has created them.
        refresh();
    }


    @Override
    public void refresh()
    {
        super.refresh();

        // Without full access the controls are disabled but still filled with the device's values.
        boolean hasFullAccess = mDevice.getParentIoModule().getAccessMode() == IomAccessMode.FULL;

        // A running input shows "Stop Input", and a stopped one shows "Start Input".
        mInputToggleBut.setText(mDevice.isInputRunning() ? STOP_INPUT_BUTTON_STR
                : START_INPUT_BUTTON_STR);
        mInputToggleBut.setEnabled(hasFullAccess);

        mOutputToggleBut.setText(mDevice.isOutputRunning() ? STOP_OUTPUT_BUTTON_STR
                : START_OUTPUT_BUTTON_STR);
        mOutputToggleBut.setEnabled(hasFullAccess);

        mTimekeeperPane.setEnabled(hasFullAccess);
        // Timecode settings can be edited only while that direction is stopped, e.g. with full
        // access and output running, the output pane is disabled but the input pane is not.
        mInputTimecodePane.setEnabled(hasFullAccess && !mDevice.isInputRunning());
        mOutputTimecodePane.setEnabled(hasFullAccess && !mDevice.isOutputRunning());
        mTtlOutputPane.setEnabled(hasFullAccess);
        mPllSynthPane.setEnabled(hasFullAccess);
        mGpsControlPane.setEnabled(hasFullAccess);

        // A full refresh includes the live readings, so callers need not call refreshInputs as
        // well.
        refreshInputs();

        mTimekeeperPane.setOnePpsSource(mDevice.getOnePPSSource());
        // The timekeeper pane suppresses its own change event for this update, so the value is not
        // written back to the device.
        mTimekeeperPane.setAutofollowEnabled(mDevice.isAutofollowEnabled());

        mInputTimecodePane.setConfig(mDevice.getInputConfig());
        mOutputTimecodePane.setConfig(mDevice.getOutputConfig());

        mTtlOutputPane.setConfig(mDevice.getTTLOutputSources());

        mPllSynthPane.setConfig(mDevice.getPllConfig());
    }


    @Override
    public void refreshInputs()
    {
        // Reads live values only; no configuration pane is touched here.
        mTimekeeperPane.setCurrentTime(mDevice.getCurrentTimekeeperTime());

        mGpsControlPane.setGPSStatus(mDevice.getGPSStatus(), mDevice.getDataStatus());
        mGpsControlPane.setGPSMessages(mDevice.GetGPSMessages());
    }


    @Override
    public void showInputTab()
    {
        // Selects the Timekeeper tab, not the Input tab, and does nothing when the device cannot
        // read input data.
        if (mDevice.canReadInputData())
            mTabPane.setSelectedComponent(mTimekeeperPane);
    }


    @Override
    public void stateChanged(ChangeEvent event)
    {
        if (event.getSource() == mTimekeeperPane) {
            // Both values are written back whichever one changed, since the pane sends one kind of
            // event for both.
            mDevice.setOnePPSSource(mTimekeeperPane.getOnePpsSource());
            mDevice.setAutofollowEnabled(mTimekeeperPane.isAutofollowEnabled());
        } else if (event.getSource() == mInputTimecodePane) {
            // The input and output panes are separate instances of the same class, so only the
            // identity comparison tells them apart.
            mDevice.setInputConfig(mInputTimecodePane.getConfig());
        } else if (event.getSource() == mOutputTimecodePane) {
            mDevice.setOutputConfig(mOutputTimecodePane.getConfig());
        } else if (event.getSource() == mTtlOutputPane) {
            mDevice.setTTLOutputSources(mTtlOutputPane.getConfig());
        } else if (event.getSource() == mPllSynthPane) {
            mDevice.setPLLConfig(mPllSynthPane.getConfig());
        }
    }


    @Override
    public void actionPerformed(ActionEvent event)
    {
        try {
            // Both branches share one try, so a failed command skips the refresh after it and the
            // button keeps its previous label until the next refresh.
            if (event.getSource() == mInputToggleBut) {
                // The toggle reads the device's current state rather than the button label, so a
                // stale label cannot send the wrong command.
                mDevice.setInputRunning(!mDevice.isInputRunning());
                refresh();
            } else if (event.getSource() == mOutputToggleBut) {
                mDevice.setOutputRunning(!mDevice.isOutputRunning());
                refresh();
            }
        } catch (DqCmdException e) {
            ErrorReporter.show(ErrorReporter.msgForDqCmdException(e));
        }
    }


    private void buildUI()
    {
        // Common layer controls are added first and sit above the tab pane.
        addCommonLayerControls();

        mTimekeeperPane = new IRIG_TimekeeperConfigPane(mDevice);
        mTimekeeperPane.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        mTimekeeperPane.addChangeListener(this);

        mTtlOutputPane = new IRIG_TTLOutputConfigPane();
        mTtlOutputPane.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        mTtlOutputPane.addChangeListener(this);

        mPllSynthPane = new IRIG_PLLSynthConfigPane();
        mPllSynthPane.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        mPllSynthPane.addChangeListener(this);

        // The GPS pane gets no change listener here; it is given the device directly and receives
        // status through refreshInputs.
        mGpsControlPane = new IRIG_GPSControlPane(mDevice);
        mGpsControlPane.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        mInputToggleBut = new JButton(START_INPUT_BUTTON_STR);
        mInputToggleBut.addActionListener(this);

        mInputTimecodePane = new IRIG_TimecodeConfigPane();
        mInputTimecodePane.addChangeListener(this);

        // The input tab stacks the start/stop button above the input timecode pane, and the output
        // tab is built the same way.
        VerticalControlPanel inputTabPanel = new VerticalControlPanel();
        inputTabPanel.addControl(mInputToggleBut);
        inputTabPanel.addControl(mInputTimecodePane, 0, true, true);

        mOutputToggleBut = new JButton(START_OUTPUT_BUTTON_STR);
        mOutputToggleBut.addActionListener(this);

        mOutputTimecodePane = new IRIG_TimecodeConfigPane();
        mOutputTimecodePane.addChangeListener(this);

        VerticalControlPanel outputTabPanel = new VerticalControlPanel();
        outputTabPanel.addControl(mOutputToggleBut);
        outputTabPanel.addControl(mOutputTimecodePane, 0, true, true);

        mTabPane = new JTabbedPane();
        mTabPane.addTab("Timekeeper", mTimekeeperPane);
        mTabPane.addTab("Input", inputTabPanel);
        mTabPane.addTab("Output", outputTabPanel);
        mTabPane.addTab("TTL", mTtlOutputPane);
        mTabPane.addTab("PLL", mPllSynthPane);
        mTabPane.addTab("GPS", mGpsControlPane);

        addControl(mTabPane, 1, true, true);
    }
}
