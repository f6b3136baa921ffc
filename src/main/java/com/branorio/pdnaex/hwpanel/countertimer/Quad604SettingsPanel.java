package com.branorio.pdnaex.hwpanel.countertimer;

import com.branorio.daqlib.DqCmdException;
import com.branorio.pdnaex.ErrorReporter;
import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.countertimer.QDL_ChannelInputValues;
import com.branorio.pdnaex.hwmodel.countertimer.Quad604Layer;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.pdnaex.hwpanel.InputSettingsPanel;
import com.branorio.ui.GuiUtils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Settings tab panel for configuring an instance of a Quad604 device layer.
 */
public class Quad604SettingsPanel  extends DeviceLayerSettingsPanel
                                   implements InputSettingsPanel, ChangeListener
{
    //----------
    private JScrollPane mChannelsScrollPane;
    private QDL_ChannelPane[] mChannelPanes;

    // Indicates refresh is in progress, to disable updates from event handlers
    private boolean mIsRefreshing;

    // Device layer model for this panel
    private Quad604Layer mDevice;

    /**
     * Panes are cached by channel index for this panel instance. Each build assigns their
     * listener to this panel.
     */
    private List<QDL_ChannelPane> mChannelPaneCache = new ArrayList<>();

    // -----

    public Quad604SettingsPanel(Quad604Layer device)
    {
        super(device);

        mDevice = device;

        buildUI();

        refresh();
    }

    @Override
    public void refreshInputs()
    {
        // Don't bother to check if input panel is even visible

        for (int channelIndx = 0; channelIndx < mDevice.getChannelCount(); channelIndx++)
        {
            QDL_ChannelPane channelPane = mChannelPanes[channelIndx];

            // Without input data every pane's fields are blanked.
            if (mDevice.hasInputData())
            {
                QDL_ChannelInputValues values = mDevice.getInputValues(channelIndx);

                channelPane.setInputValues(values);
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

        // setConfig changes checkboxes and raises change events; this flag keeps them from writing
        // back to the device.
        mIsRefreshing = true;

        IomAccessMode accessMode = mDevice.getParentIoModule().getAccessMode();

        for (int channelIndx = 0; channelIndx < mDevice.getChannelCount(); channelIndx++)
        {
            QDL_ChannelPane channelPane = mChannelPanes[channelIndx];

            channelPane.setConfig(mDevice.getChannelSettings(channelIndx));

            channelPane.setRunning(mDevice.isChannelRunning(channelIndx));

            // Configuration is editable only in FULL access. Input displays dim only in
            // RESTRICTED.
            channelPane.setConfigEnabled(accessMode == IomAccessMode.FULL);

            channelPane.setInputEnabled(accessMode != IomAccessMode.RESTRICTED);
        }

        // Inputs are refreshed after config so each pane's fields match the state just applied.
        refreshInputs();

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
        QDL_ChannelPane channelPane = (QDL_ChannelPane)e.getSource();

        int channelNum = channelPane.getChannelNum();

        // Update in-memory config
        mDevice.setChannelSettings(channelNum, channelPane.getConfig());

        // Set run-state for channel in case that changed
        try
        {
            mDevice.setChannelRunning(channelNum, channelPane.isRunning());
        }
        catch (DqCmdException ex)
        {
            ErrorReporter.show(ErrorReporter.msgForDqCmdException(ex));
        }
    }

    // ----------

    private void buildUI()
    {
        addCommonLayerControls();

        // Build up collection of channel panes (re-using cached ones as possible)
        mChannelPanes = new QDL_ChannelPane[mDevice.getChannelCount()];

        for (int iChannel = 0; iChannel < mChannelPanes.length; iChannel++)
        {
            if (mChannelPaneCache.size() <= iChannel)
            {
                mChannelPaneCache.add(new QDL_ChannelPane(iChannel));
            }

            mChannelPanes[iChannel] = mChannelPaneCache.get(iChannel);

            // This panel owns its panes' change notifications.
            mChannelPanes[iChannel].setChangeListener(this);
        }

        Component container = buildMultiPortsPane(mChannelPanes);

        mChannelsScrollPane = new JScrollPane(container);
        GuiUtils.resizeScrollPaneToContents(mChannelsScrollPane);
        // The scroll wheel moves 20 pixels per unit.
        mChannelsScrollPane.getVerticalScrollBar().setUnitIncrement(20);

        addControl(mChannelsScrollPane, 3, true, true);
    }
}
