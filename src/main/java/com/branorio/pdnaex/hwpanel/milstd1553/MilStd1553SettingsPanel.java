/*
 * Builds the Swing settings panel for one MIL-STD-1553 device layer, with a bus start/stop button
 * and three tabs: per-channel configuration, a monitor that groups received messages in an RT/SA
 * tree, and a terminal view that edits and shows the send and receive buffers of one RT/SA pair.
 * refresh() pulls the whole state from the layer into every tab, and the panel's own listener
 * methods write user changes back to the layer and then refresh again. The mIsRefreshing flag is
 * set while the panel changes its own controls, so the action, change and tree-selection events
 * those changes raise are ignored rather than handled twice. handleMessageReceived only updates
 * the tree and sets a dirty flag, and a 250 ms timer later repopulates the message view. A second
 * 250 ms timer polls the receive buffer, and both timers run until dispose() is called.
 */
package com.branorio.pdnaex.hwpanel.milstd1553;

import com.branorio.daqlib.DqCmdException;
import com.branorio.pdnaex.ErrorReporter;
import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.milstd1553.MS1553_ChannelMode;
import com.branorio.pdnaex.hwmodel.milstd1553.MS1553_ReceivedMessage;
import com.branorio.pdnaex.hwmodel.milstd1553.MS1553_RtSaPair;
import com.branorio.pdnaex.hwmodel.milstd1553.MilStd1553Layer;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.pdnaex.hwpanel.ReceivedMessageViewPane;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.controlpanel.VerticalControlPanel;
import com.branorio.util.Disposable;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

//region Class MilStd1553SettingsPanel
/**
 * This class represents the settings custom panel of MilStd1553 layer.
 */
public class MilStd1553SettingsPanel extends DeviceLayerSettingsPanel
      implements Disposable, ActionListener, ChangeListener, TreeSelectionListener
{
    // region fields
    // ------------------------------------------------------------------
    private static final String START_BUTTON_STR = "Start Bus";
    /**
     * refresh() shows this text while isBusRunning() is true and START_BUTTON_STR otherwise.
     */
    private static final String STOP_BUTTON_STR = "Stop Bus";

    /**
     * Holds 32 words, all zero by Java array initialization, and is shown in the transmit buffer
     * whenever no RT/SA pair can be addressed.
     */
    private static final short[] EMPTY_DATA_WORDS = new short[32];

    /**
     * The same layer passed to the superclass; every read and write in this panel goes through it.
     */
    private MilStd1553Layer mDevice;
    /**
     * Re-entrancy guard: true while the panel fills or changes its own controls, and every
     * listener method returns at once while it is set.
     */
    private boolean mIsRefreshing;

    /**
     * One "Channel" label per channel combo (Monitor and Terminal); refresh() enables them only
     * under FULL access.
     */
    private List<JLabel> mChanComboLabels = new ArrayList<JLabel>();
    /**
     * The RT, SA, transmit and receive labels, enabled only under FULL access when the chosen
     * channel is in REMOTE_TERMINAL mode.
     */
    private List<JLabel> mTerminalTextLabels = new ArrayList<JLabel>();

    /**
     * A single button both starts and stops the bus; actionPerformed toggles the bus and refresh()
     * swaps the label.
     */
    private JButton mSendStartStopButton;

    // Configuration tab fields.
    private MS1553_ChannelConfigPane[] mConfigChannelPanes;

    // Monitor tab fields.
    private JComboBox mMonitorChannelCombo;
    /**
     * The tree is rebuilt from the device's stored messages on refresh and grown one message at a
     * time by handleMessageReceived.
     */
    private MS1553_RtSaTreeControl mMonitorRtSaTree;
    /**
     * Shows the messages that match the selected tree node: all of them, one RT, or one RT/SA
     * pair.
     */
    private ReceivedMessageViewPane<MS1553_ReceivedMessage> mMonitorMessagePane;
    private JButton mMonitorClearButton;

    /**
     * Dirty flag set by handleMessageReceived and cleared whenever the view is repopulated; the
     * monitor timer consumes it so bursts of messages cause at most one repaint per tick.
     */
    private boolean mMonitorMsgViewNeedsUpdate;
    private Timer mMonitorMsgViewUpdateTimer;   // Timer for periodically updating the message view.

    // Terminal tab fields.
    private JComboBox mTerminalChannelCombo;
    /**
     * Filled from the RT list of the channel's remote-terminal config, with Integer items.
     */
    private JComboBox mTerminalRtCombo;
    /**
     * Filled from the SA list configured for the selected RT.
     */
    private JComboBox mTerminalSaCombo;
    /**
     * Edits the transmit words for the chosen RT/SA; each change event is written straight to the
     * device in stateChanged.
     */
    private MS1553_DataWordsEditPanel mTerminalSendBufferPanel;
    /**
     * Read-only view of the receive buffer, filled on selection changes and then polled by
     * mTermRecvBufUpdateTimer.
     */
    private MS1553_DataWordsDisplayPanel mTerminalRecvBufferPanel;

    private Timer mTermRecvBufUpdateTimer;      // Timer for periodically updating the receive buffer display.

//    endregion
//    region constructor
    // ------------------------------------------------------------------
    public MilStd1553SettingsPanel(MilStd1553Layer device)
    {
        // super(device) runs first, and buildUI() relies on it for addCommonLayerControls and
        // addControl.
        super(device);
        mDevice = device;

        // buildUI() must run before refresh(), because refresh() uses every combo, pane and button
        // it creates.
        buildUI();
        refresh();

        // A Swing Timer fires on the event dispatch thread, so the callbacks can touch the
        // components directly; it starts only after the first refresh has filled the controls.
        mMonitorMsgViewUpdateTimer = new Timer(250, new AbstractAction()
        {
            public void actionPerformed(ActionEvent evt)
            {
                performMonitorTabTimerTask();
            }
        });
        // Keeps running until dispose(); it only repaints when the bus runs, the channel monitors
        // and the dirty flag is set.
        mMonitorMsgViewUpdateTimer.start();

        // Polls the receive buffer of the selected RT/SA every 250 ms, because incoming data
        // raises no event here.
        mTermRecvBufUpdateTimer = new Timer(250, new AbstractAction()
        {
            public void actionPerformed(ActionEvent evt)
            {
                performTerminalTabTimerTask();
            }
        });
        // Both timers stay active until dispose(); a discarded panel that was never disposed keeps
        // polling the device.
        mTermRecvBufUpdateTimer.start();
    }
    // endregion

    //region public methods
    // ------------------------------------------------------------------
    public void refresh()
    {
        // The superclass refresh runs before the guard is set.
        super.refresh();
        // Setting the guard before the updates makes the setMode/setBusCoupling and combo changes
        // below leave the listener methods without effect.
        mIsRefreshing = true;

        // Controls that change the device are enabled only under IomAccessMode.FULL; any other
        // access mode leaves the tabs read-only.
        boolean enable = (mDevice.getParentIoModule().getAccessMode() == IomAccessMode.FULL);
        boolean busRunning = mDevice.isBusRunning();

        for (JLabel label : mChanComboLabels)
            label.setEnabled(enable);

        mSendStartStopButton.setText(busRunning ? STOP_BUTTON_STR : START_BUTTON_STR);
        mSendStartStopButton.setEnabled(enable);

        // Configuration tab
        for (int chan = 0; chan < mDevice.getChannelCount(); chan++) {
            mConfigChannelPanes[chan].setEnabled(enable);
            mConfigChannelPanes[chan].setBusIsRunning(busRunning);
            mConfigChannelPanes[chan].setMode(mDevice.getChannelMode(chan));
            mConfigChannelPanes[chan].setBusCoupling(mDevice.getChannelCoupling(chan));

            // The summary is the toString of whichever config belongs to the current mode;
            // DISABLED gives "Disabled" and any other mode leaves it empty.
            String text = "";
            switch (mDevice.getChannelMode(chan)) {
                case BUS_MONITOR:
                    text = mDevice.getChanBusMonitorConfig(chan).toString();
                    break;
                case REMOTE_TERMINAL:
                    text = mDevice.getChanRemoteTermConfig(chan).toString();
                    break;
                case BUS_WRITER:
                    text = mDevice.getChanBusControlConfig(chan).toString();
                    break;
                case DISABLED:
                    text = "Disabled";
            }
            mConfigChannelPanes[chan].setSummaryText(text);
        }

        // Monitor tab
        mMonitorChannelCombo.setEnabled(enable);
        // false keeps the message view's scroll position during a general refresh.
        refreshMonitorTab(false);

        // Terminal tab
        mTerminalChannelCombo.setEnabled(enable);
        // Rebuilds the RT/SA combos and both buffers for the selected terminal channel.
        refreshTerminalTab();
        mIsRefreshing = false;
    }

    public void dispose()
    {
        // Stopping both timers ends the periodic device reads; after this call the panel no longer
        // updates itself.
        mMonitorMsgViewUpdateTimer.stop();
        mTermRecvBufUpdateTimer.stop();
    }
    // endregion

    // region private methods
    // ------------------------------------------------------------------
    private void doConfigureChannel(int chan)
    {
        // Opens the dialog that matches the channel's mode with its current config; in these cases
        // refresh() then updates the pane summary. A DISABLED channel opens nothing.
        switch (mDevice.getChannelMode(chan)) {
            case BUS_MONITOR:
                MS1553_BusMonitorConfigDialog busMonitorConfigDlg =
                      new MS1553_BusMonitorConfigDialog((Frame)getTopLevelAncestor(), mDevice.getChanBusMonitorConfig(chan));
                busMonitorConfigDlg.setVisible(true);
                // The monitor config is written back only when the user confirmed with OK.
                if (busMonitorConfigDlg.wasOkPressed()) {
                    mDevice.setChanBusMonitorConfig(chan, busMonitorConfigDlg.getConfig());
                    refresh();
                }
                break;

            case REMOTE_TERMINAL:
                MS1553_RemoteTerminalConfigDialog remTermConfigDlg =
                      new MS1553_RemoteTerminalConfigDialog((Frame)getTopLevelAncestor(), mDevice.getChanRemoteTermConfig(chan));
                remTermConfigDlg.setVisible(true);
                // Same confirm rule as the bus monitor case: cancel leaves the device config
                // untouched.
                if (remTermConfigDlg.wasOkPressed()) {
                    mDevice.setChanRemoteTermConfig(chan, remTermConfigDlg.getConfig());
                    refresh();
                }
                break;

            case BUS_WRITER:
                MS1553_BusControllerConfigDialog busControlConfigDlg =
                      new MS1553_BusControllerConfigDialog((Frame)getTopLevelAncestor(), mDevice.getChanBusControlConfig(chan));
                busControlConfigDlg.setVisible(true);
                mDevice.setChanBusControlConfig(chan, busControlConfigDlg.getConfig());
                refresh();
                break;
        }
    }
    //endregion

    // region Monitor tab methods
    // ----------------------------------------------------------------------
    private void doClearButtonClicked()
    {
        // Clears the device's stored messages for the chosen channel as well as both views, so a
        // later refreshMonitorTab does not bring them back.
        int chan =  getComboValue(mMonitorChannelCombo);
        mDevice.clearChanMessages(chan);
        mMonitorRtSaTree.clear();
        mMonitorMessagePane.clear();
    }

    private void refreshMonitorTab(boolean resetScrollPosition)
    {
        // A full rebuild makes any pending timer repaint redundant.
        mMonitorMsgViewNeedsUpdate = false;
        int chan =  getComboValue(mMonitorChannelCombo);

        boolean enable = (mDevice.getParentIoModule().getAccessMode() == IomAccessMode.FULL);

        boolean monActive = (mDevice.getChannelMode(chan) == MS1553_ChannelMode.BUS_MONITOR) &&
              mDevice.isBusRunning();

        mMonitorRtSaTree.setEnabled(enable);
        mMonitorMessagePane.setEnabled(enable );
        mMonitorClearButton.setEnabled(enable);

        // Rebuild whole tree which is always expanded.
        MS1553_RtSaTreeControl.RtSaNodeInfo selInfo = mMonitorRtSaTree.getSelectedNodeInfo();
        mMonitorRtSaTree.clear();
        // Every stored message adds each RT/SA pair its command reports, so the tree reflects all
        // traffic seen on the channel.
        Collection<MS1553_ReceivedMessage> msgList = mDevice.getChanAllReceivedMessages(chan);
        for (MS1553_ReceivedMessage msg : msgList) {
            for (MS1553_RtSaPair pair : msg.getCommand().getDestSourceRtSas())
                 mMonitorRtSaTree.addRtSa(pair);
        }

        // Set the selected node appropriately.
        if ((selInfo == null) && !mMonitorRtSaTree.isEmpty())
            selInfo = new MS1553_RtSaTreeControl.RtSaNodeInfo(); // Select all
        // Selecting a node can raise a tree event; callers hold mIsRefreshing, so valueChanged
        // ignores it and the view is filled explicitly below.
        mMonitorRtSaTree.selectNode(selInfo);

        // The tree is only rebuilt above; the message list itself is filled here from the restored
        // selection.
        repopulateMessageView(resetScrollPosition);
    }

    /**
     * Populates the message view for the currently selected
     * tree node but does not populate the tree.
     * @param resetScrollPos true to reset the scroll position.
     */
    @SuppressWarnings("unchecked")
    private void repopulateMessageView(boolean resetScrollPos)
    {
        // Cleared before reading so a repopulate from any caller also satisfies the timer's
        // pending request.
        mMonitorMsgViewNeedsUpdate = false;
        Collection<MS1553_ReceivedMessage> msgList = null;
        MS1553_RtSaTreeControl.RtSaNodeInfo selInfo = mMonitorRtSaTree.getSelectedNodeInfo();

        // With no selected node msgList stays null and is passed to populate as it is.
        if (selInfo != null) {
            int chan = getComboValue(mMonitorChannelCombo);

            // Node kinds are tested in order: All, then SA (RT plus SA), and anything else is an
            // RT node. For example, an SA node with RT 5 and SA 3 queries the pair valueOf(5, 3).
            if (selInfo.isAllNode()) {
                msgList = mDevice.getChanAllReceivedMessages(chan);
            } else if (selInfo.isSaNode()) {
                MS1553_RtSaPair pair = MS1553_RtSaPair.valueOf(selInfo.getRT(), selInfo.getSA());
                msgList = mDevice.getChanRtSaReceivedMessages(chan, pair);
            } else {
                msgList = mDevice.getChanRtReceivedMessages(chan, selInfo.getRT());
            }
        }

        mMonitorMessagePane.populate(msgList, resetScrollPos);
    }

    /**
     * Adds the RT/SA pairs of a received message to the tree and flags the
     * message view for update if the selected node is affected.
     * @param channel       the channel
     * @param adeptMessage1 the received message.
     * @param adeptMessage2 a second message to check against the selection, or null.
     */
    public void handleMessageReceived(int channel,
                                      MS1553_ReceivedMessage adeptMessage1,
                                      MS1553_ReceivedMessage adeptMessage2)
    {
        // Messages for a channel other than the one shown in the Monitor combo are ignored here.
        if (getComboValue(mMonitorChannelCombo) != channel) return;

        // Adding pairs or selecting a node can fire tree selection events, which must not trigger
        // a second repopulate.
        mIsRefreshing = true;
        // Captured before the pairs are added, since adding makes the tree non-empty.
        boolean treeWasEmpty = mMonitorRtSaTree.isEmpty();
        MS1553_RtSaTreeControl.RtSaNodeInfo selInfo = mMonitorRtSaTree.getSelectedNodeInfo();

        // Add to tree; flag the view for update if the pair matches the selected node.
        for (MS1553_RtSaPair pair : adeptMessage1.getCommand().getDestSourceRtSas()) {
            mMonitorRtSaTree.addRtSa(pair);
            // Once the flag is set the checks are skipped, but every pair is still added to the
            // tree.
            if (!mMonitorMsgViewNeedsUpdate && (selInfo != null)) {
                if (selInfo.isAllNode()) {
                    mMonitorMsgViewNeedsUpdate = true;
                } else if (selInfo.isSaNode()) {
                    if ((selInfo.getRT() == pair.getRT()) && (selInfo.getSA() == pair.getSA())) {
                        mMonitorMsgViewNeedsUpdate = true;
                    }
                } else if (selInfo.getRT() == pair.getRT()) {
                    mMonitorMsgViewNeedsUpdate = true;
                }
            }
        }

        // Flag the view for update if the second message matches the selected node.
        if (!mMonitorMsgViewNeedsUpdate && (adeptMessage2 != null) && (selInfo != null)) {
            if (selInfo.isAllNode()) {
                mMonitorMsgViewNeedsUpdate = true;
            } else {
                for (MS1553_RtSaPair pair : adeptMessage2.getCommand().getDestSourceRtSas()) {
                    if (selInfo.isSaNode()) {
                        if ((selInfo.getRT() == pair.getRT()) && (selInfo.getSA() == pair.getSA())) {
                            mMonitorMsgViewNeedsUpdate = true;
                        }
                    } else if (selInfo.getRT() == pair.getRT()) {
                        mMonitorMsgViewNeedsUpdate = true;
                    }
                }
            }
        }

        // Select all if the tree was empty before this message.
        if (treeWasEmpty) {
            mMonitorRtSaTree.selectNode(new MS1553_RtSaTreeControl.RtSaNodeInfo());
            mMonitorMsgViewNeedsUpdate = true;
        }

        mIsRefreshing = false;
    }

    /**
     * Runs every 250 ms and turns the dirty flag into at most one repopulate per tick.
     */
    private void performMonitorTabTimerTask()
    {
        int chan =  getComboValue(mMonitorChannelCombo);

        // If the bus is stopped or the channel left BUS_MONITOR mode, the flag stays set and is
        // consumed once both conditions hold again.
        if (mDevice.isBusRunning() && (mDevice.getChannelMode(chan) == MS1553_ChannelMode.BUS_MONITOR) &&
            mMonitorMsgViewNeedsUpdate)
        {
            // Cleared here as well as in repopulateMessageView, so the state stays consistent even
            // if that method changes.
            mMonitorMsgViewNeedsUpdate = false;
            repopulateMessageView(false);
        }
    }
    // endregion

    // region Terminal tab methods
    // ----------------------------------------------------------------------
    /**
     * Refreshes the terminal tab.
     */
    private void refreshTerminalTab()
    {
        // The channel combo always has a selection, because buildTerminalContentPane adds channels
        // 0 to count-1.
        int chan =  getComboValue(mTerminalChannelCombo);

        boolean enable = (mDevice.getParentIoModule().getAccessMode() == IomAccessMode.FULL);
        boolean remTerm = (mDevice.getChannelMode(chan) == MS1553_ChannelMode.REMOTE_TERMINAL);

        for (JLabel label : mTerminalTextLabels)
            label.setEnabled(enable && remTerm);

        mTerminalRtCombo.setEnabled(enable && remTerm);
        mTerminalSaCombo.setEnabled(enable && remTerm);

        // Transmit words can be edited only while the bus is running.
        mTerminalSendBufferPanel.setEnabled(enable && remTerm && mDevice.isBusRunning());

        // Without FULL access or REMOTE_TERMINAL mode, both combos and buffers are emptied and the
        // method returns early.
        if (!enable || !remTerm) {
            mTerminalRtCombo.removeAllItems();
            mTerminalSaCombo.removeAllItems();
            mTerminalSendBufferPanel.setDataWords(EMPTY_DATA_WORDS);
            mTerminalRecvBufferPanel.clear();
            return;
        }

        // The previous RT is kept so it can be restored. setSelectedItem on a non-editable combo
        // ignores a value that is not in the list, so a removed RT falls back to the first item,
        // which addItem selects.
        Integer selItem = (mTerminalRtCombo.getItemCount() > 0) ? getComboValue(mTerminalRtCombo) : null;
        mTerminalRtCombo.removeAllItems();

        for (Integer rt : mDevice.getChanRemoteTermConfig(chan).getSelectedRtList())
            mTerminalRtCombo.addItem(rt);
        if (selItem != null)
            mTerminalRtCombo.setSelectedItem(selItem);

        // No RTs configured: nothing to address, so the SA combo and buffers are emptied.
        if (mTerminalRtCombo.getItemCount() == 0) {
            mTerminalSaCombo.removeAllItems();
            mTerminalSendBufferPanel.setDataWords(EMPTY_DATA_WORDS);
            mTerminalRecvBufferPanel.clear();
            return;
        }

        // Cascades to the SA combo and from there to the buffers for the chosen pair.
        doTerminalRtComboChanged();
    }

    /**
     * Handles reworking the sa combo.
     */
    @SuppressWarnings("unchecked")
    private void doTerminalRtComboChanged()
    {
        int chan =  getComboValue(mTerminalChannelCombo);
        // Called only with a non-empty RT combo, so the unboxing in getComboValue gets a value.
        int rt = getComboValue(mTerminalRtCombo);

        List<Integer> saList = mDevice.getChanRemoteTermConfig(chan).getSelectedSaList(rt);
        // The previous SA is kept to be restored after the refill, as with the RT above.
        Integer selItem = (mTerminalSaCombo.getItemCount() > 0) ? getComboValue(mTerminalSaCombo) : null;
        mTerminalSaCombo.removeAllItems();

        // An RT with no configured SAs has no addressable buffer, so everything below it is
        // emptied and disabled.
        if (saList.size() == 0) {
            mTerminalSaCombo.setEnabled(false);
            mTerminalSendBufferPanel.setDataWords(EMPTY_DATA_WORDS);
            mTerminalSendBufferPanel.setEnabled(false);
            mTerminalRecvBufferPanel.clear();
            mTerminalRecvBufferPanel.setEnabled(false);
            return;
        }

        mTerminalSaCombo.setEnabled(true);
        // The send buffer is editable only while the bus runs; the receive view is enabled
        // regardless.
        mTerminalSendBufferPanel.setEnabled(mDevice.isBusRunning());
        mTerminalRecvBufferPanel.setEnabled(true);

        for (Integer sa : saList)
            mTerminalSaCombo.addItem(sa);
        if (selItem != null)
            mTerminalSaCombo.setSelectedItem(selItem);

        // Loads both buffers for the now-selected RT/SA pair.
        doTerminalSaComboChanged();
    }


    private void doTerminalSaComboChanged()
    {
        int chan =  getComboValue(mTerminalChannelCombo);
        MS1553_RtSaPair rtSa = MS1553_RtSaPair.valueOf(getComboValue(mTerminalRtCombo), getComboValue(mTerminalSaCombo));

        // The send buffer is fetched without a checked exception; only the receive read can raise
        // DqCmdException.
        short[] dataWords = mDevice.getChanRemoteTermSendBuffer(chan, rtSa);
        mTerminalSendBufferPanel.setDataWords(dataWords);

        try {
            dataWords = mDevice.readChanRemoteTermRecvBuffer(chan, rtSa);
            mTerminalRecvBufferPanel.setDataWords(dataWords);
        }
        catch (DqCmdException ignored) {
            // On a failed read the receive view is blanked rather than left showing another pair's
            // data.
            mTerminalRecvBufferPanel.clear();
        }
    }

    private void performTerminalTabTimerTask()
    {
        int chan =  getComboValue(mTerminalChannelCombo);

        // The SA item check keeps the unboxing in getComboValue from failing: SAs are filled only
        // when an RT is selected, so both combos hold values.
        if (mDevice.isBusRunning() && (mDevice.getChannelMode(chan) == MS1553_ChannelMode.REMOTE_TERMINAL) &&
            (mTerminalSaCombo.getItemCount() > 0))
        {
            MS1553_RtSaPair rtSa = MS1553_RtSaPair.valueOf(getComboValue(mTerminalRtCombo), getComboValue(mTerminalSaCombo));

            try {
                short[] dataWords = mDevice.readChanRemoteTermRecvBuffer(chan, rtSa);
                mTerminalRecvBufferPanel.setDataWords(dataWords);
            } catch (DqCmdException ignored) {
            }
        }
    }

    // endregion

    // region Listeners
    // ----------------------------------------------------------------------
    /**
     * ActionListener Interface implementation
     * @param evt ActionEvent object
     */
    public void actionPerformed(ActionEvent evt)
    {
        // Events raised by the panel's own updates are dropped here.
        if (mIsRefreshing) return;

        // Send/stop bus clicked?
        if (evt.getSource() == mSendStartStopButton) {
            try {
                // refresh() runs only after a successful toggle; on failure the error is reported
                // and the controls keep their state.
                mDevice.toggleBusRunning();
                refresh();
            }
            catch (DqCmdException error) {
                ErrorReporter.show(ErrorReporter.msgForDqCmdException(error));
            }
        }
        // Chan popup option selected?
        else if (evt.getSource() instanceof MS1553_ChannelConfigPane) {
            int chan = ((MS1553_ChannelConfigPane)evt.getSource()).getChannelNum();
            // A channel pane raises actions for its popup entries; only "Configure..." is handled
            // here.
            if (evt.getActionCommand().equals("Configure..."))
                doConfigureChannel(chan);
        }
        else if (evt.getSource() == mMonitorChannelCombo) {
            // Each handler below sets the guard so the combo and tree changes it makes do not
            // re-enter actionPerformed or valueChanged.
            mIsRefreshing = true;
            // true resets the scroll position, since a different channel's messages are shown.
            refreshMonitorTab(true);
            mIsRefreshing = false;
        }
        else if (evt.getSource() == mMonitorClearButton) {
            mIsRefreshing = true;
            doClearButtonClicked();
            mIsRefreshing = false;
        }
        else if (evt.getSource() == mTerminalChannelCombo) {
            mIsRefreshing = true;
            refreshTerminalTab();
            mIsRefreshing = false;
        }
        else if (evt.getSource() == mTerminalRtCombo) {
            mIsRefreshing = true;
            doTerminalRtComboChanged();
            mIsRefreshing = false;
        }
        else if (evt.getSource() == mTerminalSaCombo) {
            mIsRefreshing = true;
            doTerminalSaComboChanged();
            mIsRefreshing = false;
        }
    }

    /**
     * Implementation of ChangeListener Interface
     * @param evt ChangeEvent object
     */
    public void stateChanged(ChangeEvent evt)
    {
        // Ignores the change events that refresh() causes through setMode and setBusCoupling.
        if (mIsRefreshing) return;

        if (evt.getSource() instanceof MS1553_ChannelConfigPane) {
            MS1553_ChannelConfigPane pane = (MS1553_ChannelConfigPane)evt.getSource();
            int chan = pane.getChannelNum();
            // Mode and coupling are both written from the pane, then refresh() updates summaries
            // and the Monitor and Terminal tabs for the new mode.
            mDevice.setChannelMode(chan, pane.getMode());
            mDevice.setChannelCoupling(chan, pane.getCoupling());
            refresh();
        }
        else if (evt.getSource() == mTerminalSendBufferPanel) {
            // Each edit writes the whole word array for the pair currently selected in the RT and
            // SA combos.
            int chan =  getComboValue(mTerminalChannelCombo);
            MS1553_RtSaPair rtSa = MS1553_RtSaPair.valueOf(getComboValue(mTerminalRtCombo), getComboValue(mTerminalSaCombo));
            try {
                mDevice.writeChanRemoteTermSendBuffer(chan, rtSa, mTerminalSendBufferPanel.getDataWords());
            }
            catch (DqCmdException error) {
                ErrorReporter.show(ErrorReporter.msgForDqCmdException(error));
            }
        }
    }

    /**
     * Implementation of the TreeSelectionListener interface.
     * @param e the event.
     */
    public void valueChanged(TreeSelectionEvent e)
    {
        if (mIsRefreshing) return;

        mIsRefreshing = true;
        // true resets the scroll position, because a new node means a different message list.
        repopulateMessageView(true);
        mIsRefreshing = false;
    }
    // endregion

    // region Common panel support combo boxes etc
    // ----------------------------------------------------------------------
    /**
     * Returns the value that is inside of a combo.
     * @param combo the combo in question.
     * @return the value.
     */
    private int getComboValue(JComboBox combo)
    {
        // Unboxes the selected Integer; an empty combo has a null selection, which fails here, so
        // callers must check getItemCount first.
        return (Integer) combo.getSelectedItem();
    }

    /**
     * Creates the configuration tab panel.
     * @return the panel.
     */
    private JPanel buildConfigPane()
    {
        VerticalControlPanel panel = new VerticalControlPanel();

        // The array length fixes the channel count that refresh() loops over.
        mConfigChannelPanes = new MS1553_ChannelConfigPane[mDevice.getChannelCount()];
        for (int chan = 0; chan <  mConfigChannelPanes.length; chan++) {
            mConfigChannelPanes[chan] = new MS1553_ChannelConfigPane(chan);
            // The pane sends its popup actions and its mode/coupling changes back to this panel.
            mConfigChannelPanes[chan].setActionListener(this);
            mConfigChannelPanes[chan].setChangeListener(this);
        }

        JScrollPane scrollPane = new JScrollPane(buildMultiPortsPane(mConfigChannelPanes));
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        // The scroll pane starts sized to its contents; the 20-pixel unit increment only affects
        // wheel and arrow scrolling.
        GuiUtils.resizeScrollPaneToContents(scrollPane);
        panel.addControl(scrollPane, 3, true, true);

        return panel;
    }

    /**
     * Creates the monitor tab panel.
     * @return the panel.
     */
    private JPanel buildMonitorContentPane()
    {
        JPanel panel = new JPanel(new GridBagLayout());

        // Channel combo.
        JLabel chanLabel = new JLabel("Channel");
        mChanComboLabels.add(chanLabel);
        mMonitorChannelCombo = new JComboBox();
        // The items are Integer channel indices 0 to count-1, so getComboValue returns the channel
        // number; the first item added becomes selected, so channel 0 is shown at start.
        for (int chan = 0; chan <  mDevice.getChannelCount(); chan++)
            mMonitorChannelCombo.addItem(chan);
        mMonitorChannelCombo.addActionListener(this);
        Box thisBox = GuiUtils.makeHorizontalBox(chanLabel, 6, mMonitorChannelCombo);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.insets = new Insets(12, 12, 0, 0);
        gbc.anchor = GridBagConstraints.WEST;
        panel.add(thisBox, gbc);

        // Clear button.
        mMonitorClearButton = new JButton("Clear");
        mMonitorClearButton.addActionListener(this);
        gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.gridx = 1;
        gbc.insets = new Insets(12, 12, 0, 12);
        gbc.anchor = GridBagConstraints.EAST;
        panel.add(mMonitorClearButton, gbc);

        // RtSa tree.
        mMonitorRtSaTree = new MS1553_RtSaTreeControl();
        // A small preferred height lets the BOTH fill of the grid cell set the tree's real height,
        // while 120 keeps a fixed width.
        mMonitorRtSaTree.setPreferredSize(new Dimension(120, 10));
        mMonitorRtSaTree.setMinimumSize(mMonitorRtSaTree.getPreferredSize());
        mMonitorRtSaTree.addTreeSelectionListener(this);
        gbc = new GridBagConstraints();
        gbc.gridy = 1;
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(12, 12, 12, 0);
        panel.add(mMonitorRtSaTree, gbc);

        // Message Viewer
        mMonitorMessagePane = new ReceivedMessageViewPane<MS1553_ReceivedMessage>(false, true, false);
        gbc = new GridBagConstraints();
        gbc.gridy = 1;
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(12, 12, 12, 12);
        // Only the message pane carries weight, so any extra room goes to it and not to the tree.
        gbc.weighty = 1;
        gbc.weightx = 1;
        panel.add(mMonitorMessagePane, gbc);

        return panel;
    }

    /**
     * Creates the components that reside within the Terminal tab.
     * @return the panel.
     */
    private JPanel buildTerminalContentPane()
    {
        VerticalControlPanel panel = new VerticalControlPanel();

        // Channel combo.
        JLabel chanLabel = new JLabel("Channel");
        mChanComboLabels.add(chanLabel);
        mTerminalChannelCombo = new JComboBox();
        for (int chan = 0; chan <  mDevice.getChannelCount(); chan++)
            mTerminalChannelCombo.addItem(chan);
        mTerminalChannelCombo.addActionListener(this);
        Box thisBox = GuiUtils.makeHorizontalBox(chanLabel, 6, mTerminalChannelCombo);
        panel.addControl(thisBox);

        // Rt combo and Sa combo.
        JLabel rtLabel = new JLabel("RT");
        JLabel saLabel = new JLabel("SA");
        mTerminalTextLabels.add(rtLabel);
        mTerminalTextLabels.add(saLabel);

        mTerminalRtCombo = new JComboBox();
        mTerminalRtCombo.addActionListener(this);

        mTerminalSaCombo = new JComboBox();
        mTerminalSaCombo.addActionListener(this);

        // RT and SA sit on one row, with a 6-pixel gap after each label and 12 pixels between the
        // pairs.
        thisBox = GuiUtils.makeHorizontalBox(rtLabel, 6, mTerminalRtCombo, 12, saLabel, 6, mTerminalSaCombo);
        panel.addControl(thisBox, 0, true);

        // Transmit buffer controls.
        JLabel transLabel = new JLabel("Transmit Buffer:");
        mTerminalTextLabels.add(transLabel);
        panel.addControl(transLabel, 0, true);

        mTerminalSendBufferPanel = new MS1553_DataWordsEditPanel(true);
        mTerminalSendBufferPanel.addChangeListener(this);
        panel.addControl(mTerminalSendBufferPanel);

        JLabel recvLabel = new JLabel("Receive Buffer:");
        mTerminalTextLabels.add(recvLabel);
        panel.addControl(recvLabel, 0, true);

        mTerminalRecvBufferPanel = new MS1553_DataWordsDisplayPanel();
        panel.addControl(mTerminalRecvBufferPanel, 0, false, true);

        // The whole tab scrolls, and the scroll pane is wrapped again so it fills the tab like the
        // Configuration tab.
        JScrollPane scrollPane = new JScrollPane(panel);
        scrollPane.getVerticalScrollBar().setUnitIncrement(24);
        GuiUtils.resizeScrollPaneToContents(scrollPane);
        VerticalControlPanel panel2 = new VerticalControlPanel();
        panel2.addControl(scrollPane, 3, true, true);

        return panel2;
    }

    /**
     * Creates the UI that is on the panel.
     */
    private void buildUI()
    {
        // The shared layer controls come first, above the start/stop button and the tabs.
        addCommonLayerControls();

        mSendStartStopButton = new JButton(START_BUTTON_STR);
        mSendStartStopButton.addActionListener(this);
        addControl(mSendStartStopButton, 0, true);

        JTabbedPane tabbedPane = new JTabbedPane();

        JPanel tab1 = buildConfigPane();
        tabbedPane.addTab("Configuration", tab1);

        JPanel tab2 = buildMonitorContentPane();
        tabbedPane.addTab("Monitor", tab2);

        JPanel tab3 = buildTerminalContentPane();
        tabbedPane.addTab("Terminal", tab3);

        // The tab pane is added last and takes the panel's remaining space.
        addControl(tabbedPane, 1, true, true);
    }
    // endregion

}
//endregion
