/*
 * Edits a CanLayer through a start/stop-bus button, a "Configuration" tab with one
 * CAN_ConfigPortPane per channel, and a "Send/Receive" tab that monitors one port's received
 * messages and sends a message on a chosen port. refresh copies the device state into all controls
 * and enables them according to the module's access mode and whether the bus is running. Control
 * changes come back through stateChanged and actionPerformed, which write to the device and often
 * call refresh again; mIsRefreshing makes stateChanged ignore the events that refresh itself
 * causes. handleMessagesReceived only sets a flag, and a 250 ms Swing timer repopulates the
 * message view when the flag is set; dispose stops that timer.
 */
package com.branorio.pdnaex.hwpanel.can;

import com.branorio.daqlib.DqCmdException;
import com.branorio.pdnaex.ErrorReporter;
import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.can.CAN_Message;
import com.branorio.pdnaex.hwmodel.can.CAN_PortSettings;
import com.branorio.pdnaex.hwmodel.can.CAN_ReceivedMessage;
import com.branorio.pdnaex.hwmodel.can.CanLayer;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.pdnaex.hwpanel.ReceivedMessageViewPane;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.HexBytesFormatter;
import com.branorio.ui.controlpanel.LabeledComboBox;
import com.branorio.ui.controlpanel.VerticalControlPanel;
import com.branorio.util.Disposable;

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
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** 
 * A panel that provides editing of all the settings in a CanLayer object.
 */
public class CanSettingsPanel extends DeviceLayerSettingsPanel 
        implements Disposable, ChangeListener, ActionListener
{
    private static final String START_BUTTON_STR = "Start Bus";
    private static final String STOP_BUTTON_STR = "Stop Bus";

    private CanLayer mDevice;
    private boolean mIsRefreshing;  // suppresses change handling while the controls are refreshed
    
    private JButton mStartStopBusButton;
    private JScrollPane mConfigPortsScrollPane;
    private CAN_ConfigPortPane[] mConfigPortPanes;    // port configuration panes
    private LabeledComboBox mMonitorChannelCombo;
    private JButton mMonitorClearButton;
    private ReceivedMessageViewPane<CAN_ReceivedMessage> mMonitorMessagePane;
    /**
     * Set by handleMessagesReceived and cleared by repopulateMessageView; the timer repopulates
     * the view only while this flag is true.
     */
    private boolean mMonitorMsgViewNeedsUpdate;
    private Timer mMonitorMsgViewUpdateTimer;
    private LabeledComboBox mSendChannelCombo;
    private JLabel mSendIdLabel;
    private JLabel mSendDataLabel;
    private JFormattedTextField mSendIdField;
    private JFormattedTextField mSendDataField;
    private JButton mSendButton;


    /**
     * Creates a panel that provides editing of all the settings in a CanLayer object. 
     */
    public CanSettingsPanel(final CanLayer device)
    {
        super(device);
        
        mDevice = device;
        
        // buildUI must come before refresh, because refresh uses every control field.
        buildUI();
        refresh();
        
        // A Swing Timer fires on the event dispatch thread, so the task can touch components
        // directly. Any number of received-message notifications between ticks lead to at most one
        // repopulate per tick.
        mMonitorMsgViewUpdateTimer = new Timer(250, new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                performMonitorTimerTask();
            }            
        });
        mMonitorMsgViewUpdateTimer.start();
    }
    
    
// PRIVATE METHODS
    
    private void updateSendIdControls()
    {
        // Reformats the send-ID field to the width of the selected port's mode and keeps the low
        // bits of its current value. Going from extended to basic, 0x123456 becomes 0x456 (its low
        // 11 bits); going from basic to extended, the value is padded with leading zeros.
        int channel = getSelectedSendingChannel();
        boolean isExt = mDevice.getPortSettings(channel).isExtended();
        int idBits = isExt ? 29 : 11;
        mSendIdLabel.setText("ID (" + idBits + "-bit binary):");
        CAN_PortPaneBase.setUpCanIdField(mSendIdField, isExt, 
                CAN_PortPaneBase.getCanIdFieldValue(mSendIdField, false));
    }
 

//PUBLIC METHODS

    /**
     * Loads all setting values from the CanLayer to the UI controls.
     */
    @Override
    public void refresh()
    {
        super.refresh();
        
        mIsRefreshing = true;
        // Everything except the start/stop button's label depends on this flag; when the access
        // mode is not FULL, all editing, monitor and send controls are disabled.
        boolean isIomRemote = mDevice.getParentIoModule().getAccessMode() == IomAccessMode.FULL;
        boolean isBusRunning = mDevice.isBusRunning();
        
        mStartStopBusButton.setText(isBusRunning ? STOP_BUTTON_STR : START_BUTTON_STR);
        mStartStopBusButton.setEnabled(isIomRemote);
        
        // Assumes one config pane per channel; the pane array was sized from getChannelCount in
        // buildUI.
        for (int i = 0; i < mDevice.getChannelCount(); ++i)
        {
            // ConfigurationPortPane controls
            CAN_PortSettings settings = mDevice.getPortSettings(i);
            mConfigPortPanes[i].setConfig(settings);
            // Port settings can be edited only while the bus is stopped, and the send controls
            // below only while it is running.
            mConfigPortPanes[i].setEnabled(isIomRemote && !isBusRunning);
        }
        
        // Monitor controls - enabled even if the bus is stopped.
        mMonitorChannelCombo.setAllEnabled(isIomRemote);
        mMonitorClearButton.setEnabled(isIomRemote);
        mMonitorMessagePane.setEnabled(isIomRemote);
        // Passing false means the populate call does not force a complete recreate.
        repopulateMessageView(false);
        
        // Sending controls
        mSendChannelCombo.setAllEnabled(isIomRemote);
        mSendIdLabel.setEnabled(isIomRemote && isBusRunning);
        mSendIdField.setEnabled(isIomRemote && isBusRunning);
        mSendDataLabel.setEnabled(isIomRemote && isBusRunning);
        mSendDataField.setEnabled(isIomRemote && isBusRunning);
        mSendButton.setEnabled(isIomRemote && isBusRunning);
        // Called on every refresh, so a mode change made on the Configuration tab also resizes the
        // send-ID field.
        updateSendIdControls();

        GuiUtils.resizeScrollPaneToContents(mConfigPortsScrollPane);
        validate();
        mIsRefreshing = false;
    }
    
    
    private void repopulateMessageView(boolean forceCompleteRecreate)
    {
        // The flag is cleared before the messages are read, and the view is filled from the
        // device's stored list for the monitored port.
        mMonitorMsgViewNeedsUpdate = false;
        Collection<CAN_ReceivedMessage> messages = mDevice.getPortReceivedMessages(
                getSelectedMonitorChannel());
        mMonitorMessagePane.populate(messages, forceCompleteRecreate);
    }
    
    
    /**
     * Builds a message from the selected sending port, the ID read without sign extension, and the
     * byte[] in the data field. A DqCmdException from sendMessage is reported here instead of
     * being passed to actionPerformed.
     */
    private void doSend()
    {
        try
        {
            CAN_Message msg = new CAN_Message(getSelectedSendingChannel(),
                    CAN_PortPaneBase.getCanIdFieldValue(mSendIdField, false), 
                    (byte[])mSendDataField.getValue());
            mDevice.sendMessage(msg);
        }
        catch (DqCmdException dqe)
        {
            ErrorReporter.show(ErrorReporter.msgForDqCmdException(dqe));
        }
    }
    
    
// INTERFACE: ChangeListener
    
    public void stateChanged(ChangeEvent e)
    {
        // setConfig and the other control updates in refresh fire change events; without this
        // check, each refresh would write the settings back and call refresh again.
        if (mIsRefreshing)
            return;
        
        if (e.getSource() instanceof CAN_ConfigPortPane)
        {
            CAN_ConfigPortPane portPane = (CAN_ConfigPortPane)e.getSource();
            int channelNum = portPane.getPortNum();
            // The pane's whole settings object is rebuilt and stored, and refresh then updates the
            // labels and field widths for the new mode and reformats the send-ID field.
            CAN_PortSettings settings = portPane.getConfig();
            mDevice.setPortSettings(channelNum, settings);
            refresh();
        }
        else if (e.getSource() == mMonitorChannelCombo)
        {
            // A different port has a different message list, so the view is rebuilt completely
            // instead of updated incrementally.
            repopulateMessageView(true);
        }
        else if (e.getSource() == mSendChannelCombo)
        {
            updateSendIdControls();
        }
    }

    
// INTERFACE: ActionListener
    
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if (e.getSource() == mStartStopBusButton)
            {
                // refresh afterwards updates the button label and every enabled state to match the
                // new bus state.
                mDevice.toggleBusRunning();
                refresh();
            }
            else if (e.getSource() == mMonitorClearButton)
            {
                // Clears the device's stored messages for the monitored port and empties the view
                // directly, without waiting for the timer.
                mDevice.clearPortMessages(getSelectedMonitorChannel());
                mMonitorMessagePane.clear();
            }
            else if (e.getSource() == mSendButton)
            {
                doSend();
            }
        }
        catch (DqCmdException dqe)
        {
            // Catches failures from toggleBusRunning or clearPortMessages; doSend handles its own.
            ErrorReporter.show(ErrorReporter.msgForDqCmdException(dqe));
        }
    }  
    
    
    private int getSelectedMonitorChannel()
    {
        // The combo boxes hold 1-based port numbers built as i + 1, so "Port 2" maps to channel 1.
        return (Integer)mMonitorChannelCombo.getValue() - 1;
    }
    
    
    private int getSelectedSendingChannel()
    {
        return (Integer)mSendChannelCombo.getValue() - 1;
    }
    
    
    /**
     * Takes a 0-based channel and flags only the monitored one. Messages on other ports still show
     * up after a switch, because repopulateMessageView reads them from the device.
     */
    public void handleMessagesReceived(int channelNum)
    {
        if (getSelectedMonitorChannel() == channelNum)
            mMonitorMsgViewNeedsUpdate = true;
    }
    
    
    // Refreshes the message view if necessary - only after something has changed.  
    private void performMonitorTimerTask()
    {
        if (mMonitorMsgViewNeedsUpdate)
            repopulateMessageView(false);
    }
    

    /**
     * Without stopping it, the timer keeps firing and keeps calling back into this panel after it
     * is discarded.
     */
    public void dispose()
    {
        mMonitorMsgViewUpdateTimer.stop();        
    }
    
    
    /**
     * Builds one pane per channel, indexed by the 0-based channel number that each pane reports
     * through getPortNum, and each pane sends its changes to stateChanged.
     */
    private CAN_ConfigPortPane[] createConfigPortPanes()
    {
        CAN_ConfigPortPane[] panes = new CAN_ConfigPortPane[mDevice.getChannelCount()];
        for (int i = 0; i < panes.length; ++i)
        {
            panes[i] = new CAN_ConfigPortPane(i);
            panes[i].setChangeListener(this);
        }
        return panes;
    }
    
    
    private JPanel makeSendingControlPanel()
    {
        List<Integer> chanNumList = new ArrayList<Integer>();
        for (int i = 0, n = mDevice.getChannelCount(); i < n; ++i)
            chanNumList.add(i + 1);
            
        mSendChannelCombo = new LabeledComboBox("Sending Port", chanNumList);
        mSendChannelCombo.addChangeListener(this);
        
        mSendIdLabel = new JLabel("ID:");
        
        mSendIdField = new JFormattedTextField();
        // Starts as a zero 11-bit field; updateSendIdControls in refresh then sets the width from
        // the selected port's mode.
        CAN_PortPaneBase.setUpCanIdField(mSendIdField, false, 0);
        GuiUtils.selectContentsOnFocus(mSendIdField);
        Box idBox = GuiUtils.makeHorizontalBox(mSendIdLabel, 6, mSendIdField);
        
        // The data field is sized to fit the longest byte string.
        mSendDataLabel = new JLabel("Data (0-8 hex bytes):");
        mSendDataField = new JFormattedTextField(new HexBytesFormatter(0, 8, true));
        GuiUtils.setTextFieldMaxString(mSendDataField, "DD DD DD DD DD DD DD DD");
        GuiUtils.selectContentsOnFocus(mSendDataField);
        // An empty array makes getValue return a byte[] for the cast in doSend even before the
        // user types anything.
        mSendDataField.setValue(new byte[0]);
        Box dataBox = GuiUtils.makeHorizontalBox(mSendDataLabel, 6, mSendDataField);
        
        mSendButton = new JButton("Send");
        mSendButton.addActionListener(this);
        
        JPanel panel = new JPanel(new GridBagLayout());
        
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(0, 0, 0, 0);
        c.anchor = GridBagConstraints.NORTHWEST;
        panel.add(mSendChannelCombo, c);
        
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.insets = new Insets(4, 0, 0, 0);
        c.anchor = GridBagConstraints.NORTHWEST;
        panel.add(idBox, c);
        
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.insets = new Insets(4, 0, 0, 0);
        c.anchor = GridBagConstraints.NORTHWEST;
        panel.add(dataBox, c);
        
        // The send button spans every row in column 1 and takes all the extra space, so it sits in
        // the panel's bottom-right corner.
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.insets = new Insets(0, 12, 0, 0);
        c.anchor = GridBagConstraints.SOUTHEAST;
        c.weightx = 1.0;
        c.weighty = 1.0;
        panel.add(mSendButton, c);
        
        return panel;
    }
    
    
    private JPanel makeSendRecvTabPanel()
    {
        List<Integer> chanNumList = new ArrayList<Integer>();
        for (int i = 0, n = mDevice.getChannelCount(); i < n; ++i)
            chanNumList.add(i + 1);
        mMonitorChannelCombo = new LabeledComboBox("Monitor Port", chanNumList);
        mMonitorChannelCombo.addChangeListener(this);
        
        mMonitorClearButton = new JButton("Clear");
        mMonitorClearButton.addActionListener(this);
    
        mMonitorMessagePane = new ReceivedMessageViewPane<CAN_ReceivedMessage>(true, false, false);
        
        JPanel sendingPanel = makeSendingControlPanel();
        
        Box monitorControls = GuiUtils.makeHorizontalBox(mMonitorChannelCombo, 0, mMonitorClearButton);
        
        VerticalControlPanel vcp = new VerticalControlPanel();
        vcp.addControl(monitorControls, 2);
        vcp.addControl(mMonitorMessagePane, 1, true);
        vcp.addDivider();
        vcp.addControl(sendingPanel, 2, true, true);
        
        return vcp;
    }

    
    private void buildUI()
    {
        // Add common controls
        addCommonLayerControls();

        // "Start/Stop CAN bus" button
        mStartStopBusButton = new JButton(START_BUTTON_STR);
        mStartStopBusButton.addActionListener(this);
        addControl(mStartStopBusButton, 0, true);

        // Port-configuration-panes scroll-pane. 
        mConfigPortPanes = createConfigPortPanes();
        mConfigPortsScrollPane = new JScrollPane(buildMultiPortsPane(mConfigPortPanes));
        // Each scroll arrow click or wheel unit moves the port list 20 pixels.
        mConfigPortsScrollPane.getVerticalScrollBar().setUnitIncrement(20);
        
        // Configuration and send/receive tabs
        VerticalControlPanel vcp = new VerticalControlPanel();
        // The config panes go on the first tab and the monitor and send controls on the second.
        vcp.addControl(mConfigPortsScrollPane, 3, true, true);
        
        JPanel sendRecvTabPanel = makeSendRecvTabPanel();
        
        JTabbedPane tabPane = new JTabbedPane();
        tabPane.addTab("Configuration", vcp);
        tabPane.addTab("Send/Receive", sendRecvTabPanel);
        addControl(tabPane, 1, true, true);
    }
}
