/*
 * A Swing settings panel for a serial-port device layer, with a Configuration tab holding one pane
 * per port and a Send/Receive tab for watching received messages and sending ASCII or hex bytes.
 * The constructor builds the controls, then refresh copies device state into them, and the
 * listener callbacks write user edits back to the device. While refresh runs, mIsRefreshing makes
 * those callbacks return at once, so programmatic updates are not echoed back. Arriving messages
 * only raise a flag, and a 250 ms Swing timer repopulates the message view; dispose stops that
 * timer.
 */
package com.branorio.pdnaex.hwpanel.serial;

import com.branorio.daqlib.DqCmdException;
import com.branorio.pdnaex.ErrorReporter;
import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.serial.SL_Message;
import com.branorio.pdnaex.hwmodel.serial.SerialPortLayer;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.pdnaex.hwpanel.ReceivedMessageViewPane;
import com.branorio.ui.EscapedCharStringFormatter;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.HexBytesFormatter;
import com.branorio.ui.controlpanel.LabeledComboBox;
import com.branorio.ui.controlpanel.VerticalControlPanel;
import com.branorio.util.Disposable;
import com.branorio.util.StringUtils;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SerialPortSettingsPanel extends DeviceLayerSettingsPanel
    implements Disposable, ActionListener, ChangeListener {

  private final static String START_BUTTON_STR = "Start Bus";
  private final static String STOP_BUTTON_STR = "Stop Bus";

  private final static String ASCII_FORMAT_STR = "ASCII";
  private final static String BINARY_FORMAT_STR = "Hex";

  /**
   * One formatter instance is used to parse the hex send field and also to rewrite its text after
   * a send, so the rewritten text matches what the field parses.
   */
  private final HexBytesFormatter mBinaryMsgFormat = new HexBytesFormatter(0, 128, true);

  private SerialPortLayer mDevice;

  /**
   * True only inside refresh. Without it, setConfig on a port pane or a combo update could fire
   * stateChanged and push values straight back through setPortSettings.
   */
  private boolean mIsRefreshing;

  private JButton mStartStopBusButton;
  private JScrollPane mPortsScrollPane;
  private SL_PortPane[] mPortPanes;

  private LabeledComboBox mMonitorChannelCombo;
  private LabeledComboBox mFormatCombo;
  private JButton mMonitorClearButton;
  private ReceivedMessageViewPane<String> mMonitorMessagePane;
  /**
   * Raised by handleMessagesReceived and cleared at the start of repopulateMessageView; the timer
   * reads it to decide whether to redraw.
   */
  private boolean mMonitorMsgViewNeedsUpdate;
  private Timer mMonitorMsgViewUpdateTimer;

  private LabeledComboBox mSendChannelCombo;
  private JPanel mSendFieldsPanel;
  private JFormattedTextField mSendAsciiMsgField;
  private JFormattedTextField mSendBinaryMsgField;
  private JButton mSendButton;

  public SerialPortSettingsPanel(SerialPortLayer device) {
    super(device);

    mDevice = device;
    // buildUI has to run before refresh, because refresh dereferences every control it creates.
    buildUI();
    refresh();

    // A Swing Timer repeats by default and fires on the event thread, so performMonitorTimerTask
    // runs every 250 ms alongside the other UI handlers.
    mMonitorMsgViewUpdateTimer =
        new Timer(
            250,
            new AbstractAction() {
              public void actionPerformed(ActionEvent event) {
                performMonitorTimerTask();
              }
            });

    mMonitorMsgViewUpdateTimer.start();
  }

  public void refresh() {
    super.refresh();

    mIsRefreshing = true;

    // Controls are enabled only when the parent module is in FULL access mode; any other mode
    // leaves the panel read-only.
    boolean accessAllowed = (mDevice.getParentIoModule().getAccessMode() == IomAccessMode.FULL);
    final boolean busRunning = mDevice.isBusRunning();

    mStartStopBusButton.setText((busRunning ? STOP_BUTTON_STR : START_BUTTON_STR));
    mStartStopBusButton.setEnabled(accessAllowed);

    // Ports pane
    for (int portNum = 0; portNum < mDevice.getChannelCount(); portNum++) {
      mPortPanes[portNum].setConfig(mDevice.getPortSettings(portNum));
      mPortPanes[portNum].setEnabled(accessAllowed && !busRunning);
    }

    // Send/Receive panel
    mMonitorChannelCombo.setAllEnabled(accessAllowed);
    mMonitorClearButton.setEnabled(accessAllowed);
    mMonitorMessagePane.setEnabled(accessAllowed);
    repopulateMessageView(false);

    mSendChannelCombo.setAllEnabled(accessAllowed);
    // Sending needs the bus running as well as full access, while the monitor controls above need
    // only access.
    mSendAsciiMsgField.setEnabled(accessAllowed && busRunning);
    mSendBinaryMsgField.setEnabled(accessAllowed && busRunning);
    mSendButton.setEnabled(accessAllowed && busRunning);
    showCorrectSendField();

    mIsRefreshing = false;
  }

  /**
   * The force argument is passed on to populate; refresh and the timer pass false, while a change
   * of channel or format passes true because the whole view content changes.
   */
  private void repopulateMessageView(boolean force) {
    // Note that we do this first thing, to avoid missing an incoming message that we'll receive
    // during this populate operation.
    mMonitorMsgViewNeedsUpdate = false;

    // Only messages for the channel currently picked in the monitor combo are shown; messages on
    // other channels stay in the device until that channel is selected.
    int port = getSelectedMonitorChannel();
    Collection messages = mDevice.getChanReceivedMessages(port);
    List newContents = new ArrayList();
    for (Iterator iter = messages.iterator(); iter.hasNext(); ) {
      SL_Message msg = (SL_Message) iter.next();
      // The format is read for every message. ASCII uses toAsciiString, and the Hex choice falls
      // back to the message's toString.
      if (mFormatCombo.getValue().equals(ASCII_FORMAT_STR))
        newContents.add(msg.toAsciiString());
      else newContents.add(msg.toString());
    }

    mMonitorMessagePane.populate(newContents, force);
  }

  private void doSend() {
    try {
      // The format combo picks the source. ASCII text is turned into bytes through StringUtils,
      // and in Hex mode the field's value already holds the parsed byte array.
      byte bytesToSend[] =
          (mFormatCombo.getValue() == ASCII_FORMAT_STR)
              ? StringUtils.stringToAsciiBytes((String) mSendAsciiMsgField.getValue())
              : (byte[]) mSendBinaryMsgField.getValue();

      // A DqCmdException from the device is shown to the user and not rethrown, so the field
      // handlers below still go on to rewrite their text after a failed send.
      mDevice.sendChanMessage(getSelectedSendingChannel(), bytesToSend);
    } catch (DqCmdException x) {
      ErrorReporter.show(ErrorReporter.msgForDqCmdException(x));
    }
  }

  public void actionPerformed(ActionEvent event) {
    if (mIsRefreshing) return;

    // After a successful toggle, refresh updates the button label and re-enables or locks the port
    // panes and send fields; if the toggle throws, the panel is left unchanged.
    if (event.getSource() == mStartStopBusButton) {
      try {
        mDevice.toggleBusRunning();

        // We may have committed data, refresh everything
        refresh();
      } catch (DqCmdException x) {
        ErrorReporter.show(ErrorReporter.msgForDqCmdException(x));
      }
    } else if (event.getSource() == mMonitorClearButton) {
      // Clears the device's stored messages for the monitored channel as well as the view, so a
      // later repopulate does not bring them back.
      mDevice.clearChanMessages(getSelectedMonitorChannel());
      mMonitorMessagePane.clear();
    } else if (event.getSource() == mSendButton) {
      doSend();
    } else if (event.getSource() == mSendAsciiMsgField) {
      // Enter hit in the ASCII msg field
      doSend();

      // Convert the content (which may include escaped chars) to a properly escaped string,
      // then select all the text so it's ready for overlap with a new message.

      String currentText = (String) mSendAsciiMsgField.getValue();

      // Clear the value from the field first - this is important to do, to avoid
      // the new string (which will be assigned next) being concatenated (if one
      // or more characters were added) to the *current* value when it's being parsed.
      mSendAsciiMsgField.setValue("");
      // The field text becomes the escaped form of the value just sent, which parses back to the
      // same value, and selectAll lets the next typed message replace it.
      mSendAsciiMsgField.setText(EscapedCharStringFormatter.escapeString(currentText));
      mSendAsciiMsgField.selectAll();
    } else if (event.getSource() == mSendBinaryMsgField) {
      // Enter hit in the binary msg field
      doSend();

      // Set new bytes into the field
      // (similarly to above, clear the value before setting the text, so we don't
      // wind up concatenating bytes)
      byte[] bytes = (byte[]) mSendBinaryMsgField.getValue();
      // Same pattern as the ASCII field: an empty array is set first, and then the formatted text
      // of the bytes just sent.
      mSendBinaryMsgField.setValue(new byte[0]);
      try {
        mSendBinaryMsgField.setText(mBinaryMsgFormat.valueToString(bytes));
      } catch (ParseException x) {
        // N/A
      }
      mSendBinaryMsgField.selectAll();
    }
  }

  public void stateChanged(ChangeEvent event) {
    if (mIsRefreshing) return;

    // Any change in a port pane is written to the device at once, using the port number the pane
    // was built with.
    if (event.getSource() instanceof SL_PortPane) {
      // Port settings changed
      SL_PortPane pane = (SL_PortPane) event.getSource();
      int portNum = pane.getPortNum();
      mDevice.setPortSettings(portNum, pane.getConfig());
    } else if (event.getSource() == mMonitorChannelCombo) {
      repopulateMessageView(true);
    } else if (event.getSource() == mFormatCombo) {
      // A format change swaps the visible send field and redraws the existing messages in the new
      // format.
      showCorrectSendField();
      repopulateMessageView(true);
    }
  }

  /**
   * For example, combo item 3 maps to device channel 2.
   */
  private int getSelectedMonitorChannel() {
    // Combo box items are 1-based, channel numbers are 0-based
    return (((Integer) mMonitorChannelCombo.getValue()).intValue() - 1);
  }

  private int getSelectedSendingChannel() {
    // Combo box items are 1-based, channel numbers are 0-based
    return (((Integer) mSendChannelCombo.getValue()).intValue() - 1);
  }

  private void showCorrectSendField() {
    CardLayout layout = (CardLayout) (mSendFieldsPanel.getLayout());
    // The card names are the two format strings used in makeSendingControlPanel, so the combo's
    // value text has to match them exactly.
    layout.show(mSendFieldsPanel, mFormatCombo.getValue().toString());
  }

  /**
   * Called with a 0-based channel. A match only raises a flag, so a burst of messages costs at
   * most one redraw per timer tick; other channels are picked up later when the monitor combo
   * changes.
   */
  public void handleMessagesReceived(int channel) {
    if (getSelectedMonitorChannel() == channel) {
      // To avoid spending too much time updating the message view...
      // set a flag to update in the next iteration of our timer
      mMonitorMsgViewNeedsUpdate = true;
    }
  }

  private void performMonitorTimerTask() {
    if (mMonitorMsgViewNeedsUpdate) repopulateMessageView(false);
  }

  // Disposable interface
  public void dispose() {
    // Stopping the timer ends the periodic callbacks that would otherwise keep reading the device.
    mMonitorMsgViewUpdateTimer.stop();
  }

  // /////////////////////////////////
  // UI Construction
  // /////////////////////////////////

  private JPanel makePortsPane() {
    // One pane per channel, indexed by 0-based port number, which refresh and stateChanged both
    // rely on.
    mPortPanes = new SL_PortPane[mDevice.getChannelCount()];

    for (int i = 0; i < mPortPanes.length; i++) {
      mPortPanes[i] =
          new SL_PortPane(
              i, mDevice.supportsFlowControl());  // Port pane makes a 1-based number string (like UI
      // channel number)
      mPortPanes[i].setChangeListener(this);
    }

    return buildMultiPortsPane(mPortPanes);
  }

  private JPanel makeSendingControlPanel() {
    int numAscii = 1024;

    // Sending port
    List channels = new ArrayList();
    // Items run from 1 to the channel count; with 4 channels the combo offers 1, 2, 3, 4.
    for (int i = 0; i < mDevice.getChannelCount(); i++) channels.add(Integer.valueOf(i + 1));
    mSendChannelCombo = new LabeledComboBox("Sending Port", channels);

    // ASCII msg
    mSendAsciiMsgField = new JFormattedTextField(new EscapedCharStringFormatter(0, numAscii));
    GuiUtils.selectContentsOnFocus(mSendAsciiMsgField);
    // Gives the field a non-null String value from the start, because doSend and the Enter handler
    // cast getValue() without checking it.
    mSendAsciiMsgField.setValue("");
    mSendAsciiMsgField.addActionListener(this);

    // Binary msg
    mSendBinaryMsgField = new JFormattedTextField(mBinaryMsgFormat);
    GuiUtils.selectContentsOnFocus(mSendBinaryMsgField);
    // An empty array as the starting value, so a hex send before any typing passes a zero-length
    // byte array.
    mSendBinaryMsgField.setValue(new byte[0]);
    mSendBinaryMsgField.addActionListener(this);

    // Card layout for ASCII/Binary fields
    mSendFieldsPanel = new JPanel(new CardLayout());
    // These card names are what showCorrectSendField looks up, using the format combo value.
    mSendFieldsPanel.add(mSendAsciiMsgField, ASCII_FORMAT_STR);
    mSendFieldsPanel.add(mSendBinaryMsgField, BINARY_FORMAT_STR);

    // Send button
    mSendButton = new JButton("Send");
    mSendButton.addActionListener(this);

    // Put them together
    JPanel result = new JPanel(new GridBagLayout());
    // Each constraint takes the next column, placing combo, field and button at columns 0, 1 and 2
    // of one row.
    int column = 0;

    GridBagConstraints gbcSendingPort = new GridBagConstraints();
    gbcSendingPort.gridx = column++;
    gbcSendingPort.gridy = 0;
    gbcSendingPort.insets = new Insets(0, 0, 0, 0);
    gbcSendingPort.anchor = GridBagConstraints.WEST;
    result.add(mSendChannelCombo, gbcSendingPort);

    GridBagConstraints gbcSendField = new GridBagConstraints();
    gbcSendField.gridx = column++;
    gbcSendField.gridy = 0;
    gbcSendField.fill = GridBagConstraints.HORIZONTAL;
    gbcSendField.insets = new Insets(0, 12, 0, 0);
    // Only the field column has weight, so it takes all the extra width while the combo and button
    // keep their preferred sizes.
    gbcSendField.weightx = 1.0;
    gbcSendField.weighty = 1.0;
    result.add(mSendFieldsPanel, gbcSendField);

    GridBagConstraints gbcSendButton = new GridBagConstraints();
    gbcSendButton.gridx = column++;
    gbcSendButton.gridy = 0;
    gbcSendButton.insets = new Insets(0, 6, 0, 0);
    gbcSendButton.anchor = GridBagConstraints.WEST;
    result.add(mSendButton, gbcSendButton);

    return result;
  }

  private JPanel makeSendRecvTabPanel() {
    // Common formatting/receiving port
    mFormatCombo = new LabeledComboBox("Format:", ASCII_FORMAT_STR, BINARY_FORMAT_STR);
    mFormatCombo.addChangeListener(this);

    List channels = new ArrayList();
    for (int i = 0; i < mDevice.getChannelCount(); i++) channels.add(Integer.valueOf(i + 1));
    mMonitorChannelCombo = new LabeledComboBox("Monitor Port", channels);
    mMonitorChannelCombo.addChangeListener(this);

    mMonitorClearButton = new JButton("Clear");
    mMonitorClearButton.addActionListener(this);

    // Message view
    boolean showTimeStamp = true,
        showChannelName = false,
        showMsgSize =
            false; // If/when we allow msgs whose sizes are > that the line length, this needs to be
    // true.
    mMonitorMessagePane =
        new ReceivedMessageViewPane<String>(showTimeStamp, showChannelName, showMsgSize);

    JPanel sendingControlPanel = makeSendingControlPanel();

    Box monitorPortAndClearBox = GuiUtils.makeHorizontalBox(mMonitorChannelCombo, 0, mMonitorClearButton);

    VerticalControlPanel panel = new VerticalControlPanel();
    panel.addControl(mFormatCombo);
    panel.addDivider();
    panel.addControl(monitorPortAndClearBox, 2);
    panel.addControl(mMonitorMessagePane, 1, true);
    panel.addDivider();
    panel.addControl(sendingControlPanel, 2, true, true);
    return panel;
  }

  private void buildUI() {
    addCommonLayerControls();

    // * Start/Stop buttons
    mStartStopBusButton = new JButton(START_BUTTON_STR);
    mStartStopBusButton.addActionListener(this);
    addControl(mStartStopBusButton, 0, true);

    // * Main part of form
    mPortsScrollPane = new JScrollPane(makePortsPane());
    // Makes each scroll-arrow step move 20 pixels instead of the default small step, which matters
    // when many port panes are stacked.
    mPortsScrollPane.getVerticalScrollBar().setUnitIncrement(20);
    GuiUtils.resizeScrollPaneToContents(mPortsScrollPane);

    VerticalControlPanel sizeEstimationPanel = new VerticalControlPanel();

    sizeEstimationPanel.addControl(mPortsScrollPane, 3, true, true);

    JPanel sendRecvPanel = makeSendRecvTabPanel();

    JTabbedPane tabPane = new JTabbedPane();
    tabPane.addTab("Configuration", sizeEstimationPanel);
    tabPane.addTab("Send/Receive", sendRecvPanel);

    addControl(tabPane, 1, true, true);
  }
}
