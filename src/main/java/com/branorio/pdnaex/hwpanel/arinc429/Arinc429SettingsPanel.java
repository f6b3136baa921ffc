/*
 * Swing panel for an ARINC-429 device layer, with a start/stop bus button above tabs for channel
 * configuration, a transmit scheduler (only when the device supports transmit) and a receive
 * monitor. refresh() rebuilds the tables from the device and sets what is editable from the access
 * mode and bus state. While it runs, mIsRefreshing makes the button and combo callbacks return
 * early. Table edits are written straight back to the device. Incoming messages only set a flag,
 * which a 250 ms Swing timer polls to repopulate the monitor view until dispose() stops it.
 */
package com.branorio.pdnaex.hwpanel.arinc429;

import com.branorio.daqlib.DqCmdException;
import com.branorio.pdnaex.ErrorReporter;
import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.arinc429.AR429_ReceivedMessage;
import com.branorio.pdnaex.hwmodel.arinc429.Arinc429Layer;
import com.branorio.pdnaex.hwpanel.ChannelTablePanel;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.pdnaex.hwpanel.ReceivedMessageViewPane;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.TableCellChangeEvent;
import com.branorio.ui.TableCellChangeListener;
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
import javax.swing.JTabbedPane;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
   The control panel for settings the device layer of an ARINC-429 device.
 */
public class Arinc429SettingsPanel extends DeviceLayerSettingsPanel
  implements Disposable, ActionListener, ChangeListener, TableCellChangeListener {

  /**
   * The button shows whichever action is currently possible; refresh() swaps the label to match
   * the device's bus state.
   */
  private static final String START_BUTTON_STR = "Start Bus";
  private static final String STOP_BUTTON_STR = "Stop Bus";

  private Arinc429Layer mDevice;
  /**
   * True only while refresh() runs, so that combo or button events caused by its own updates are
   * not handled as user actions.
   */
  private boolean mIsRefreshing;
  private JButton mStartStopBusButton;
  private ChannelTablePanel mConfigTabPanel;
  private AR429_ConfigTableModel mConfigTableModel;
  private LabeledComboBox mMonitorChannelCombo;
  private JButton mMonitorClearButton;
  private ReceivedMessageViewPane<AR429_ReceivedMessage> mMonitorMessagePane;
  /**
   * Set by handleMessagesReceived for the selected channel and cleared by repopulateMessageView;
   * the timer polls it, so a burst of messages causes at most one repopulation per tick.
   */
  private boolean mMonitorMsgViewNeedsUpdate;
  private Timer mMonitorMsgViewUpdateTimer;
  private ChannelTablePanel mSchedulerTabPanel;
  private AR429_SchedulerTableModel mSchedulerTableModel;

  public Arinc429SettingsPanel(Arinc429Layer device) {
    super(device);
    mDevice = device;
    buildUI();
    // Must follow buildUI(), because refresh() dereferences the components created there.
    refresh();

    // Set up a timer to periodically check whether it is necessary to update
    // the message view in the Monitor tab.
    mMonitorMsgViewUpdateTimer = new Timer(
      250,
      new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent event) {
          performMonitorTabTimerTask();
        }
      });
    // The timer keeps firing until dispose() is called.
    mMonitorMsgViewUpdateTimer.start();
  }

  /**
     Updates the GUI to reflect the current state of the device.
   */
  @Override
  public void refresh() {
    super.refresh();
    mIsRefreshing = true;

    // Full access gates the bus button, the monitor controls and all table editing.
    boolean isFullAccess = (
      mDevice.getParentIoModule().getAccessMode() == IomAccessMode.FULL);
    boolean isBusRunning = mDevice.isBusRunning();

    mStartStopBusButton.setText(isBusRunning ? STOP_BUTTON_STR : START_BUTTON_STR);
    mStartStopBusButton.setEnabled(isFullAccess);

    // Config tab
    mConfigTabPanel.cancelTableEditing();
    // Names additionally need writable non-volatile memory; for example, with full access, the bus
    // stopped and read-only memory, values stay editable but names are locked.
    mConfigTableModel.setNamesEditable(
      isFullAccess && !isBusRunning
      && mDevice.getParentIoModule().isNVMemoryWritable());
    mConfigTableModel.setValuesEditable(isFullAccess && !isBusRunning);
    // Rows are rebuilt one per channel in index order, so a row index equals the channel index,
    // which tableCellValueChanged relies on.
    mConfigTableModel.removeAllRows();
    for (int ii = 0; ii < mDevice.getChannelCount(); ii++) {
      mConfigTableModel.addChannelRow(mDevice.getChannelName(ii),
        mDevice.getChannelSettings(ii));
    }

    // Monitor tab
    mMonitorChannelCombo.setEnabled(isFullAccess);
    mMonitorClearButton.setEnabled(isFullAccess);
    mMonitorMessagePane.setEnabled(isFullAccess);
    // Passing false tells the pane the channel was not just selected; this also clears the
    // pending-update flag.
    repopulateMessageView(false);

    // Scheduler tab
    if (mDevice.supportsTransmit()) {
      // The scheduler table and model exist only when transmit is supported, hence this guard.
      mSchedulerTabPanel.cancelTableEditing();
      mSchedulerTableModel.setNamesEditable(
        isFullAccess && !isBusRunning
        && mDevice.getParentIoModule().isNVMemoryWritable());
      mSchedulerTableModel.setValuesEditable(isFullAccess && !isBusRunning);
      mSchedulerTableModel.removeAllRows();
      for (int ii = 0; ii < mDevice.getChannelCount(); ii++) {
        mSchedulerTableModel.addChannelRow(mDevice.getChannelName(ii),
          mDevice.getChanTransmitMessages(ii));
      }
    }

    mIsRefreshing = false;
  }

  /**
   * Clears the flag before fetching, so a message arriving during the fetch sets it again and is
   * picked up on the next tick.
   */
  private void repopulateMessageView(boolean wasChannelJustSelected) {
    mMonitorMsgViewNeedsUpdate = false;
    Collection mesgs = mDevice.getChanReceivedMessages(getSelectedMonitorChannel());
    mMonitorMessagePane.populate(mesgs, wasChannelJustSelected);
  }

  /**
     Responds to when the user changes one of the table's channel settings.
   */
  @Override
  public void tableCellValueChanged(TableCellChangeEvent event) {
    // The row index is used directly as the device channel index.
    int ri = event.getRow();

    if (event.getSource() == mConfigTableModel) { // Config tab table
      // Column 1 is the name column in both tables; an edit in any other column sends the whole
      // row's settings back to the device.
      if (event.getColumn() == 1) {
        String newValue = mConfigTableModel.getChannelName(ri);
        mDevice.setChannelName(ri, newValue);
      } else {
        mDevice.setChannelSettings(ri, mConfigTableModel.getChannelSettings(ri));
      }

    } else if (event.getSource() == mSchedulerTableModel) { // Scheduler tab table
      if (event.getColumn() == 1) {
        String newValue = mSchedulerTableModel.getChannelName(ri);
        mDevice.setChannelName(ri, newValue);
      } else {
        mDevice.setChanTransmitMessages(ri, mSchedulerTableModel.getChannelSettings(ri));
      }

    }

    // A name edit in either table triggers refresh(), which rebuilds both tables so they show the
    // same name.
    if (event.getColumn() == 1) {
      // Refresh so the new channel name shows up in every table
      refresh();
    }
  }

  /**
     Responds to button clicks.
   */
  @Override
  public void actionPerformed(ActionEvent event) {
    // Ignores events fired while refresh() is updating the controls.
    if (mIsRefreshing) {
      return;
    }

    if (event.getSource() == mStartStopBusButton) {
      try {
        // If the toggle throws, refresh() is skipped and the error is shown, so the button keeps
        // its previous label.
        mDevice.toggleBusRunning();
        refresh();
      } catch (DqCmdException ex) {
        ErrorReporter.show(ErrorReporter.msgForDqCmdException(ex));
      }

    } else if (event.getSource() == mMonitorClearButton) {
      // Clears the device's stored messages for the channel as well as the view.
      mDevice.clearChanMessages(getSelectedMonitorChannel());
      mMonitorMessagePane.clear();
    }
  }

  /**
     Responds to when the user selects a different channel in the Monitor panel.
   */
  @Override
  public void stateChanged(ChangeEvent event) {
    if (mIsRefreshing) {
      return;
    }

    if (event.getSource() == mMonitorChannelCombo) {
      repopulateMessageView(true);
    }
  }

  private int getSelectedMonitorChannel() {
    // The combo's values are the Integer channel indices built in createMonitorTabPanel.
    return (Integer) mMonitorChannelCombo.getValue();
  }

  /**
     Called when ARINC-429 messages are received on the given channel.
   */
  public void handleMessagesReceived(int channel) {
    // Messages for other channels are not shown now; they are fetched when that channel is
    // selected.
    if (getSelectedMonitorChannel() == channel) {
      mMonitorMsgViewNeedsUpdate = true;
    }
  }

  /**
     Executes the periodic task for the Monitor tab.
   */
  private void performMonitorTabTimerTask() {
    // Runs on the Swing timer, so the pane is updated on the event dispatch thread.
    if (mMonitorMsgViewNeedsUpdate) {
      repopulateMessageView(false);
    }
  }

  /**
   * Stops the monitor timer; without this the timer keeps polling after the panel is discarded.
   */
  @Override
  public void dispose() {
    // Stop the timer that checks if the monitor table needs to be updated.
    mMonitorMsgViewUpdateTimer.stop();
  }

  private JPanel createMonitorTabPanel() {
    List<Integer> chans = new ArrayList<>();
    // Lists channels 0 to count-1; for example, a count of 4 gives 0, 1, 2, 3.
    for (int channel = 0, numChans = mDevice.getChannelCount(); channel < numChans; channel++) {
      chans.add(channel);
    }
    mMonitorChannelCombo = new LabeledComboBox("Channel", chans);
    mMonitorChannelCombo.addChangeListener(this);

    mMonitorClearButton = new JButton("Clear");
    mMonitorClearButton.addActionListener(this);

    mMonitorMessagePane = new ReceivedMessageViewPane<>(true, false, false);

    Box topHBox = GuiUtils.makeHorizontalBox(
      mMonitorChannelCombo, 0, mMonitorClearButton);

    VerticalControlPanel monitorPanel = new VerticalControlPanel();
    monitorPanel.addControl(topHBox, 2);
    monitorPanel.addControl(mMonitorMessagePane, 1, true, true);

    return monitorPanel;
  }

  private void buildUI() {
    // Add the common component panels
    addCommonLayerControls();

    // Bus panel
    mStartStopBusButton = new JButton(START_BUTTON_STR);
    mStartStopBusButton.addActionListener(this);
    addControl(mStartStopBusButton, 0, true);

    // Both tables limit channel names to the same device-defined length.
    int maxChanNameLen = mDevice.getChannelNameLength();

    // Config tab panel
    mConfigTableModel = new AR429_ConfigTableModel(maxChanNameLen);
    mConfigTableModel.addTableCellChangeListener(this);
    mConfigTabPanel = new ChannelTablePanel(mConfigTableModel, true);

    // Monitor tab panel
    JPanel monitorTabPanel = createMonitorTabPanel();

    // Scheduler tab panel
    mSchedulerTabPanel = null;
    // When transmit is unsupported, the scheduler model stays null, and refresh() never touches
    // it.
    if (mDevice.supportsTransmit()) {
      mSchedulerTableModel = new AR429_SchedulerTableModel(maxChanNameLen);
      mSchedulerTableModel.addTableCellChangeListener(this);
      mSchedulerTabPanel = new ChannelTablePanel(mSchedulerTableModel);
    }

    // Tabs panel
    JTabbedPane tabsPanel = new JTabbedPane();
    tabsPanel.addTab("Configuration", mConfigTabPanel);
    // Tab order is Configuration, then Scheduler if present, then Monitor.
    if (mDevice.supportsTransmit()) {
      tabsPanel.addTab("Scheduler", mSchedulerTabPanel);
    }
    tabsPanel.addTab("Monitor", monitorTabPanel);
    addControl(tabsPanel, 1, true, true);
  }

}
