/*
 * A settings panel for a Vr608 layer that handles its channels in pairs, with one VR_ChannelPane
 * per pair and one bus-wide start/stop button. refresh copies pair settings, per-channel running
 * state and access-mode enablement from the device into the panes, and reads input values only
 * while the bus runs. Pane edits return through stateChanged, which stores the pair's settings,
 * writes config if the device reports it modified, and applies each channel's run state. The
 * button toggles the bus, rereads config and refreshes. mIsRefreshing makes both listeners ignore
 * events that arrive while refresh is pushing values into the panes.
 */
package com.branorio.pdnaex.hwpanel.countertimer;

import com.branorio.daqlib.DqCmdException;
import com.branorio.pdnaex.ErrorReporter;
import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.countertimer.Vr608Layer;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.pdnaex.hwpanel.InputSettingsPanel;
import com.branorio.ui.GuiUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Settings tab panel for configuring an instance of a Vr608 device layer.
 */
public final class Vr608SettingsPanel  extends DeviceLayerSettingsPanel
                                       implements InputSettingsPanel,
                                                  ActionListener, ChangeListener
{
    //----------
    private static String START_LABEL = "Start";
    private static String STOP_LABEL  = "Stop";

    private JButton mStartStopButton;

    private JScrollPane mChannelsScrollPane;
    private VR_ChannelPane[] mChannelPanes;

    // Indicates refresh is in progress, to disable updates from event handlers
    private boolean mIsRefreshing;

    // Device layer model for this panel
    private Vr608Layer mDevice;

    /**
     * Each entry is keyed by pair index. A pane is created only when no cached entry exists at
     * that index.
     */
    private List<VR_ChannelPane> mChannelPaneCache = new ArrayList<>();

    // -----

    public Vr608SettingsPanel(Vr608Layer device)
    {
        super(device);

        mDevice = device;

        buildUI();

        // This runs after buildUI, because refresh returns early while mChannelPanes is still
        // null.
        refresh();
    }

    @Override
    public void refreshInputs()
    {
        // Don't bother to check if input panel is even visible

        for (int channelPairIndx = 0; channelPairIndx < mChannelPanes.length; channelPairIndx++)
        {
            VR_ChannelPane channelPane = mChannelPanes[channelPairIndx];

            if (mDevice.hasInputData())
            {
                channelPane.setInputValues(mDevice.getInputValuePairs(channelPairIndx));
            }
            else
            {
                channelPane.setInputValues(null);
            }
        }
    }

    /*
    * Fire refresh cycle for this settings in response to internal state changes that
    * originate outside user adjustments to our GUI settings panels.
    */
    @Override
    public void refresh()
    {
        super.refresh();
        if (mChannelPanes == null)
            return;

        // Until the device has read its config, nothing is copied. The panes keep their defaults
        // and the button stays disabled as set in buildUI.
        if (!mDevice.wasConfigRead())
            return;

        mIsRefreshing = true;

        IomAccessMode accessMode = mDevice.getParentIoModule().getAccessMode();

        mStartStopButton.setText(mDevice.isBusRunning() ? STOP_LABEL : START_LABEL);
        mStartStopButton.setEnabled(accessMode == IomAccessMode.FULL);

        for (int channelPairIndx = 0;
             channelPairIndx < mChannelPanes.length;
             channelPairIndx++)
        {
            VR_ChannelPane channelPane = mChannelPanes[channelPairIndx];

            channelPane.setConfig(mDevice.getChannelPairSettings(channelPairIndx));

            // Pair p covers channels 2p and 2p+1; for example, pair 3 covers channels 6 and 7.
            channelPane.setRunning(0, mDevice.isChannelRunning((2 * channelPairIndx) + 0));
            channelPane.setRunning(1, mDevice.isChannelRunning((2 * channelPairIndx) + 1));

            // Per-pair config controls are disabled for every access mode, including FULL.
            channelPane.setConfigEnabled(false);

            channelPane.setInputEnabled(accessMode != IomAccessMode.RESTRICTED);
        }

        // While the bus is stopped, the input fields keep whatever they last showed.
        if (mDevice.isBusRunning())
        {
            refreshInputs();
        }

        mIsRefreshing = false;
    }

    @Override
    public void showInputTab()
    {

    }

    // -----   ChangeListener  implementation   -----

    @Override
    public void stateChanged(ChangeEvent e)
    {
        if (mIsRefreshing)
        {
            return;
        }

        // Assume from a channel panel
        VR_ChannelPane channelPane = (VR_ChannelPane)e.getSource();

        int channelPairNum = channelPane.getChannelPairNum();

        // Update in-memory config
        mDevice.setChannelPairSettings(channelPairNum, channelPane.getConfig());
        // The pair's settings reach the device before either channel's run state is changed. If
        // writeConfig or the first setChannelRunning throws, the remaining calls are skipped and
        // an error is shown.
        try
        {
            if (mDevice.isModified())
            {
                mDevice.writeConfig();
            }
            // Set run-state for channels in case that changed
            mDevice.setChannelRunning((2 * channelPairNum) + 0, channelPane.isRunning(0));
            mDevice.setChannelRunning((2 * channelPairNum) + 1, channelPane.isRunning(1));
        }
        catch (DqCmdException ex)
        {
            ErrorReporter.show(ErrorReporter.msgForDqCmdException(ex));
        }
    }

    // -----   ActionListener  implementation   -----

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (mIsRefreshing)
        {
            return;
        }

        if (e.getSource() == mStartStopButton)
        {
            try
            {
                // readConfig follows the toggle so that refresh sees wasConfigRead() and the new
                // bus state. If the toggle throws, neither the reread nor the refresh happens.
                mDevice.toggleStartStop();
                mDevice.readConfig();

                refresh();
            }
            catch (DqCmdException ex)
            {
                ErrorReporter.show(ErrorReporter.msgForDqCmdException(ex));
            }
        }
    }

    // ----------

    private void buildUI()
    {
        addCommonLayerControls();

        JLabel opLabel = new JLabel("Operation:  ");
        mStartStopButton = new JButton(START_LABEL);
        // The button stays disabled until a refresh that finds the config has been read.
        mStartStopButton.setEnabled(false);
        mStartStopButton.addActionListener(this);
        Box startStopHrz = GuiUtils.makeHorizontalBox(opLabel, 12, mStartStopButton);


        // Integer division gives one pane per pair, so 8 channels give 4 panes. With an odd count,
        // the last channel gets no pane.
        int channelPairCount = mDevice.getChannelCount() / 2;

        mChannelPanes = new VR_ChannelPane[channelPairCount];

        for (int iChannelPair = 0; iChannelPair < channelPairCount; iChannelPair++)
        {
            // Panes are cached by pair index for this panel instance, which registers as their
            // listener below.
            if (mChannelPaneCache.size() <= iChannelPair)
            {
                mChannelPaneCache.add(new VR_ChannelPane(iChannelPair));
            }

            mChannelPanes[iChannelPair] = mChannelPaneCache.get(iChannelPair);

            mChannelPanes[iChannelPair].setChangeListener(this);
        }


        Component container = buildMultiPortsPane(mChannelPanes);

        mChannelsScrollPane = new JScrollPane(container);
        GuiUtils.resizeScrollPaneToContents(mChannelsScrollPane);
        mChannelsScrollPane.getVerticalScrollBar().setUnitIncrement(20);


        addControl(startStopHrz);
        addControl(mChannelsScrollPane, 3, true, true);
    }
}
