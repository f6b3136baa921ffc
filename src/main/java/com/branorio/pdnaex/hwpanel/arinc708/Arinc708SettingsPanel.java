/*
 * Settings panel for an ARINC 708 layer with a start/stop bus button and two tabs: per-channel
 * configuration panes and a monitor view of received messages for one chosen channel. refresh
 * copies the layer's state into all controls, with mIsRefreshing making the listener methods
 * return so the load is not written back to the layer. Edits in a channel pane reach the layer
 * through stateChanged, and the bus button goes through actionPerformed. Incoming messages only
 * set a flag in handleMessagesReceived; a 250 ms Swing timer then repopulates the view, so a burst
 * of messages costs at most one repopulate per tick. dispose stops that timer.
 */
package com.branorio.pdnaex.hwpanel.arinc708;

import com.branorio.daqlib.DqCmdException;
import com.branorio.pdnaex.ErrorReporter;
import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.arinc708.AR708_ReceivedMessage;
import com.branorio.pdnaex.hwmodel.arinc708.Arinc708Layer;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.pdnaex.hwpanel.ReceivedMessageViewPane;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.controlpanel.LabeledComboBox;
import com.branorio.ui.controlpanel.VerticalControlPanel;
import com.branorio.util.Disposable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Contains settings controls for an ARINC 708 layer.
 */
public class Arinc708SettingsPanel extends DeviceLayerSettingsPanel implements Disposable, ActionListener,
        ChangeListener {

    private static final String START_BUTTON_STR = "Start Bus";  //$NON-NLS-1$
    private static final String STOP_BUTTON_STR = "Stop Bus";  //$NON-NLS-1$

    private Arinc708Layer mDevice;

    /**
     * True only while refresh runs, so control updates made by refresh are not sent back to the
     * layer.
     */
    private boolean mIsRefreshing;

    private JButton mStartStopBusButton;
    // Configuration tab controls
    private AR708_ChannelPane[] mConfigChannelPanes;
    // Monitor tab controls
    private LabeledComboBox mMonitorChannelCombo;
    private JButton mMonitorClearButton;
    private ReceivedMessageViewPane<AR708_ReceivedMessage> mMonitorMessagePane;
    /**
     * Set by handleMessagesReceived and cleared by repopulateMessageView; the timer repopulates
     * only while it is set.
     */
    private boolean mMonitorMsgViewNeedsUpdate;

    private Timer mMonitorMsgViewUpdateTimer;

    /**
     * buildUI must come before refresh because refresh fills the controls it creates; the timer
     * starts only after the first load.
     */
    public Arinc708SettingsPanel(Arinc708Layer layer) {
        super(layer);

        mDevice = layer;

        buildUI();
        refresh();

        // Received messages are gathered into the view on a timer task
        mMonitorMsgViewUpdateTimer = new Timer(250, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                performMonitorTabTimerTask();
            }
        });
        mMonitorMsgViewUpdateTimer.start();
    }

    @Override
    public void refresh() {
        super.refresh();

        mIsRefreshing = true;

        boolean isFullAccess = (mDevice.getParentIoModule().getAccessMode() == IomAccessMode.FULL);
        boolean isBusRunning = mDevice.isBusRunning();

        mStartStopBusButton.setText(isBusRunning ? STOP_BUTTON_STR : START_BUTTON_STR);
        mStartStopBusButton.setEnabled(isFullAccess);

        // Indexes the panes array sized in createConfigTabPanel, so the layer's channel count is
        // expected not to change after construction.
        for (int i = 0; i < mDevice.getChannelCount(); ++i) {
            mConfigChannelPanes[i].setConfig(mDevice.getChannelSettings(i));

            mConfigChannelPanes[i].setEnabled(isFullAccess && !isBusRunning);
        }

        mMonitorChannelCombo.setAllEnabled(isFullAccess);
        mMonitorClearButton.setEnabled(isFullAccess);
        mMonitorMessagePane.setEnabled(isFullAccess);
        repopulateMessageView(false);

        mIsRefreshing = false;
    }

    /**
     * Clears the pending flag first, then passes forceClean to the view; it is true only when the
     * monitored channel changes.
     */
    private void repopulateMessageView(boolean forceClean) {
        mMonitorMsgViewNeedsUpdate = false;

        @SuppressWarnings("boxing")
        final Collection<AR708_ReceivedMessage> messageData =
                mDevice.getChanReceivedMessages(getSelectedMonitorChannel());
        mMonitorMessagePane.populate(messageData, forceClean);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (mIsRefreshing) {
            return;
        }

        if (e.getSource() == mStartStopBusButton) {
            try {
                // On success refresh updates the button label and pane locks; on failure the error
                // is shown and the controls are left as they were.
                mDevice.toggleBusRunning();
                refresh();
            }
            catch (DqCmdException ex) {
                ErrorReporter.show(ErrorReporter.msgForDqCmdException(ex));
            }
        }
        // Clear the message buffer for the selected channel
        else if (e.getSource() == mMonitorClearButton) {
            // Clears both the layer's buffer for the channel and the displayed list, so the next
            // repopulate does not bring old messages back.
            mDevice.clearChanMessages(getSelectedMonitorChannel());
            mMonitorMessagePane.clear();
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        if (mIsRefreshing) {
            return;
        }

        // Every change in a pane writes that pane's whole configuration to the layer under its
        // channel number.
        if (e.getSource() instanceof AR708_ChannelPane) {
            AR708_ChannelPane src = (AR708_ChannelPane) e.getSource();
            mDevice.setChannelSettings(src.getChannelNum(), src.getConfig());
        }
        // Selected monitor channel changed
        else if (e.getSource() == mMonitorChannelCombo) {
            repopulateMessageView(true);
        }
    }

    /**
     * The combo holds the Integer indices 0 to count minus 1 built in createMonitorTabPanel.
     */
    @SuppressWarnings("boxing")
    private int getSelectedMonitorChannel() {
        return (Integer) mMonitorChannelCombo.getValue();
    }

    public void handleMessagesReceived(int chanIndex) {
        // Messages for other channels are ignored here; they appear when that channel is selected,
        // because the selection change repopulates the view.
        if (getSelectedMonitorChannel() == chanIndex) {
            // Picked up by the next timer tick
            mMonitorMsgViewNeedsUpdate = true;
        }
    }

    private void performMonitorTabTimerTask() {
        if (mMonitorMsgViewNeedsUpdate) {
            repopulateMessageView(false);
        }
    }

    // ------------------------------------------------------------------------
    // Disposable
    // ------------------------------------------------------------------------

    @Override
    public void dispose() {
        mMonitorMsgViewUpdateTimer.stop();
    }

    // ------------------------------------------------------------------------
    // UI construction
    // ------------------------------------------------------------------------

    private JPanel createConfigTabPanel() {
        // Creates one pane per channel with this panel as its only listener; the scroll pane is
        // sized to its contents and scrolls 20 pixels per unit step.
        VerticalControlPanel retVal = new VerticalControlPanel();
        mConfigChannelPanes = new AR708_ChannelPane[mDevice.getChannelCount()];
        for (int i = 0; i < mConfigChannelPanes.length; ++i) {
            mConfigChannelPanes[i] = new AR708_ChannelPane(i);
            mConfigChannelPanes[i].setChangeListener(this);
        }
        JScrollPane byPortsScroller = new JScrollPane(buildMultiPortsPane(mConfigChannelPanes));
        byPortsScroller.getVerticalScrollBar().setUnitIncrement(20);
        GuiUtils.resizeScrollPaneToContents(byPortsScroller);
        retVal.addControl(byPortsScroller, 3, true, true);
        return retVal;
    }

    private JPanel createMonitorTabPanel() {
        // The channel choices are the indices 0 up to the channel count, matching the channel
        // panes.
        List<Integer> channelNums = new ArrayList<Integer>();
        int chanCount = mDevice.getChannelCount();
        for (int i = 0; i < chanCount; ++i) {
            channelNums.add(i);
        }
        mMonitorChannelCombo = new LabeledComboBox("Channel", channelNums);  //$NON-NLS-1$
        mMonitorChannelCombo.addChangeListener(this);

        mMonitorClearButton = new JButton("Clear"); //$NON-NLS-1$
        mMonitorClearButton.addActionListener(this);

        mMonitorMessagePane = new ReceivedMessageViewPane<AR708_ReceivedMessage>(true, true, true);

        Box topPanel = GuiUtils.makeHorizontalBox(mMonitorChannelCombo, 0, mMonitorClearButton);
        VerticalControlPanel retVal = new VerticalControlPanel();
        retVal.addControl(topPanel, 2);
        retVal.addControl(mMonitorMessagePane, 1, true, true);

        return retVal;
    }

    private void buildUI() {
        addCommonLayerControls();

        // The label starts as Start Bus and refresh sets the real label once the panel is built.
        mStartStopBusButton = new JButton(START_BUTTON_STR);
        mStartStopBusButton.addActionListener(this);
        addControl(mStartStopBusButton, 0, true);

        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab("Configuration", createConfigTabPanel());  //$NON-NLS-1$
        tabbedPane.addTab("Monitor", createMonitorTabPanel());  //$NON-NLS-1$
        addControl(tabbedPane, 1, true, true);
    }
}
