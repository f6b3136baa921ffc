/*
 * Swing panel for a serial layer with several channels: a bus start/stop button, a Configuration
 * tab with one scrollable pane per port, and a Send/Receive tab that lists received messages for
 * one monitor port in ASCII or hex and sends typed messages on a chosen port. buildUI creates
 * every control, and refresh then copies access mode, bus state and port settings from the device
 * into them. The mIsRefreshing flag keeps the listener methods from writing those programmatic
 * changes back to the device. Incoming-message notices only raise a flag, which a 250 ms Swing
 * timer polls to rebuild the list on the event thread until dispose stops it.
 */
package com.branorio.pdnaex.hwpanel.serial;

import com.branorio.daqlib.DqCmdException;
import com.branorio.pdnaex.ErrorReporter;
import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.serial.SL_Message;
import com.branorio.pdnaex.hwmodel.serial.Serial504Layer;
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

/**
 * The panel is the ActionListener and ChangeListener for its own controls, so each handler
 * dispatches by comparing the event source with the stored fields.
 */
@SuppressWarnings({"unchecked"})
public class Serial504SettingsPanel extends DeviceLayerSettingsPanel
                                    implements Disposable,ActionListener,ChangeListener
{
	private static final String START_BUTTON_STR=      "Start Bus";
	private static final String STOP_BUTTON_STR=       "Stop Bus";
	
	private static final String ASCII_FORMAT_STR= "ASCII";
	private static final String BINARY_FORMAT_STR= "Hex";
	
	// One instance serves both as the binary send field's formatter and, in actionPerformed, to
	// turn the sent bytes back into hex text.
	private final HexBytesFormatter mBinaryMsgFormat= new HexBytesFormatter(0,128,true);
	
	private Serial504Layer mDevice;
	// True only inside refresh(); both listener methods return at once while it is set.
	private boolean mIsRefreshing;
	
	private JButton mStartStopBusButton;
	private JScrollPane mPortsScrollPane;
	// Indexed by channel, sized to getChannelCount() in makePortsPane.
	private SL504_PortPane[] mPortPanes;
	
	private LabeledComboBox mMonitorChannelCombo;
	private LabeledComboBox mFormatCombo;
	private JButton mMonitorClearButton;
	private ReceivedMessageViewPane<String> mMonitorMessagePane;
	// Raised by handleMessagesReceived for the shown channel, cleared by repopulateMessageView,
	// polled by performMonitorTimerTask.
	private boolean mMonitorMsgViewNeedsUpdate;
	private Timer mMonitorMsgViewUpdateTimer;
	
	private LabeledComboBox mSendChannelCombo;
	private JPanel mSendFieldsPanel;
	private JFormattedTextField mSendAsciiMsgField;
	private JFormattedTextField mSendBinaryMsgField;
	private JButton mSendButton;
	
	/** Creates a new settings panel for the given serial layer */
	public Serial504SettingsPanel(Serial504Layer dev)
	{
		super(dev);
		mDevice= dev;
		// buildUI must run first because refresh dereferences every control it creates.
		buildUI();
		refresh();
	
		//Timer to update received message views at a fixed interval
		mMonitorMsgViewUpdateTimer= new javax.swing.Timer(250,new AbstractAction()
		{
			public void actionPerformed(ActionEvent pE) { performMonitorTimerTask(); }
		});
		mMonitorMsgViewUpdateTimer.start();
	}
	
	public void refresh()
	{
		super.refresh();
		
		mIsRefreshing= true;
		// Every editable control below is enabled only when the parent module grants FULL access.
		boolean enabled= mDevice.getParentIoModule().getAccessMode() == IomAccessMode.FULL;
		boolean busRunning= mDevice.isBusRunning();
		
		//Run/Stop Bus
		mStartStopBusButton.setText(busRunning? STOP_BUTTON_STR : START_BUTTON_STR);
		mStartStopBusButton.setEnabled(enabled);
		
		//Port config
		for (int chan= 0; chan<mDevice.getChannelCount(); chan++)
		{
			mPortPanes[chan].setConfig(mDevice.getPortSettings(chan));
			// Port settings can be edited only while the bus is stopped.
			mPortPanes[chan].setEnabled(enabled && !busRunning);
		}
		
		//Send/Receive tab
		mMonitorChannelCombo.setAllEnabled(enabled);
		mMonitorClearButton.setEnabled(enabled);
		mMonitorMessagePane.setEnabled(enabled);
		repopulateMessageView(false);
		
		mSendChannelCombo.setAllEnabled(enabled);
		// Sending needs both full access and a running bus, the reverse of the port panes' rule.
		mSendAsciiMsgField.setEnabled(enabled && busRunning);
		mSendBinaryMsgField.setEnabled(enabled && busRunning);
		mSendButton.setEnabled(enabled && busRunning);
		showCorrectSendField();
		
		mIsRefreshing= false;
	}
	
	private void repopulateMessageView(boolean pForceUpdate)
	{
		// Cleared before the messages are read, so a notice that arrives mid-rebuild raises the
		// flag again and the next timer tick picks it up.
		mMonitorMsgViewNeedsUpdate= false;
		Collection<SL_Message> msgs= mDevice.getChanReceivedMessages(getSelectedMonitorChannel());
		// The CRC byte count is used only by the ASCII rendering; hex uses the message's own
		// toString.
		int crcBytes= mDevice.getChannelCrcBytes(getSelectedMonitorChannel());
		List<String> stringMessages= new ArrayList<String>();
		for (SL_Message msg : msgs)
		{
			if (mFormatCombo.getValue().equals(ASCII_FORMAT_STR))
				stringMessages.add(msg.toAsciiStringWithCrc(crcBytes));
			else
				stringMessages.add(msg.toString());
		}
		
		// pForceUpdate is true when the channel or format changed, since every line then differs,
		// and false for timer-driven updates.
		mMonitorMessagePane.populate(stringMessages,pForceUpdate);
	}
	
	private void doSend()
	{
		try
		{
			//Get the value from the proper format
			byte[] msgBytes;
			// Picks the field matching the format combo, the same field showCorrectSendField puts
			// on the visible card.
			if (mFormatCombo.getValue() == ASCII_FORMAT_STR)
			{
				msgBytes= StringUtils.stringToAsciiBytes((String)mSendAsciiMsgField.getValue());
			}
			else
			{
				msgBytes= (byte[])mSendBinaryMsgField.getValue();
			}
			
			//Send message
			mDevice.sendChanMessage(getSelectedSendingChannel(),msgBytes);
		}
		catch (DqCmdException ex)
		{
			ErrorReporter.show(ErrorReporter.msgForDqCmdException(ex));
		}
	}
	
	///////////////////////////////////////////////////////////////////////
	// ActionListener method
	///////////////////////////////////////////////////////////////////////
	public void actionPerformed(ActionEvent pActionEvent)
	{
		if (mIsRefreshing) return;
		
		if (pActionEvent.getSource() == mStartStopBusButton)
		{
			try
			{
				mDevice.toggleBusRunning();
				// Refreshing after the toggle updates the button label and flips which of the port
				// panes and send controls are enabled; on an exception it is skipped.
				refresh();
			}
			catch(DqCmdException ex)
			{
				ErrorReporter.show(ErrorReporter.msgForDqCmdException(ex));
			}
		}
		else if (pActionEvent.getSource() == mMonitorClearButton)
		{
			// Both the device-side store and the view are cleared, so a later repopulate does not
			// bring the old messages back.
			mDevice.clearChanMessages(getSelectedMonitorChannel());
			mMonitorMessagePane.clear();
		}
		else if (pActionEvent.getSource()== mSendButton)
		{
			doSend();
		}
		else if (pActionEvent.getSource() == mSendAsciiMsgField)
		{
			doSend();
			String value= (String)mSendAsciiMsgField.getValue();
			// After sending, the value resets to empty while the text still shows the escaped
			// message, selected so Enter resends it or typing replaces it.
			mSendAsciiMsgField.setValue("");
			mSendAsciiMsgField.setText(EscapedCharStringFormatter.escapeString(value));
			mSendAsciiMsgField.selectAll();
		}
		else if (pActionEvent.getSource() == mSendBinaryMsgField)
		{
			doSend();
			byte[] value= (byte[])mSendBinaryMsgField.getValue();
			// Same pattern as the ASCII field: the value is cleared, the sent bytes are re-shown
			// as hex text and selected.
			mSendBinaryMsgField.setValue(new byte[0]);
			try
			{
				String txt= mBinaryMsgFormat.valueToString(value);
				mSendBinaryMsgField.setText(txt); //Sets text without throwing exception
			}
			catch (ParseException pex) {} //Impossible for valid input
			mSendBinaryMsgField.selectAll();
		}
	}
	
	public void dispose()
	{
		// Stops the 250 ms timer started in the constructor so it no longer fires into this panel.
		mMonitorMsgViewUpdateTimer.stop();
	}
	
	///////////////////////////////////////////////////////////////////////
	// Misc methods
	///////////////////////////////////////////////////////////////////////
	public void handleMessagesReceived(int pChannel)
	{
		//Will be called asynchronously, so do the actual work in our timer task
		if (getSelectedMonitorChannel() == pChannel)
			mMonitorMsgViewNeedsUpdate= true;
	}
	
	///////////////////////////////////////////////////////////////////////
	// ChangeListener method
	///////////////////////////////////////////////////////////////////////
	public void stateChanged(ChangeEvent pChangeEvent)
	{
		if (mIsRefreshing) return;
		
		// A port pane change is written to the device immediately as that pane's full
		// configuration.
		if (pChangeEvent.getSource() instanceof SL504_PortPane)
		{
			SL504_PortPane portPane= (SL504_PortPane)pChangeEvent.getSource();
			int portNum= portPane.getPortNum();
			mDevice.setPortSettings(portNum,portPane.getConfig());
		}
		else if (pChangeEvent.getSource() == mMonitorChannelCombo)
		{
			repopulateMessageView(true);
		}
		else if (pChangeEvent.getSource() == mFormatCombo)
		{
			// A format change swaps the send field card and re-renders all received messages in
			// the new form.
			showCorrectSendField();
			repopulateMessageView(true);
		}
	}
	
	private int getSelectedMonitorChannel()
	{
		// The combos hold 1-based port numbers, so "Monitor Port" 3 maps to channel index 2.
		return ((Integer)mMonitorChannelCombo.getValue())-1;
	}
	
	private int getSelectedSendingChannel()
	{
		return ((Integer)mSendChannelCombo.getValue())-1;
	}
	
	private void showCorrectSendField()
	{
		//Display the correct send field based on the format combo
		CardLayout layout= (CardLayout)mSendFieldsPanel.getLayout();
		// The format string is also the CardLayout card name, since the fields were added under
		// "ASCII" and "Hex".
		layout.show(mSendFieldsPanel,mFormatCombo.getValue().toString());
	}

	private JPanel makePortsPane()
	{
		// Each pane gets its array index as its port number, which stateChanged reads back through
		// getPortNum().
		mPortPanes= new SL504_PortPane[mDevice.getChannelCount()];
		for (int i=0;i<mPortPanes.length;i++)
		{
			mPortPanes[i]= new SL504_PortPane(i);
			mPortPanes[i].setChangeListener(this);
		}
		
		return buildMultiPortsPane(mPortPanes);
	}
	
	private void performMonitorTimerTask()
	{
		//Check to see if we need to update the received message view
		if (mMonitorMsgViewNeedsUpdate)
			repopulateMessageView(false);
	}
	
	private JPanel makeSendingControlPanel()
	{
		List<Object> portList= new ArrayList<Object>();
		// Builds the labels 1..N for N channels, matching the -1 in getSelectedSendingChannel.
		for (int i=0;i<mDevice.getChannelCount();i++)
			portList.add(i+1);
		mSendChannelCombo= new LabeledComboBox("Sending Port", portList);
		
		mSendAsciiMsgField= new JFormattedTextField(new EscapedCharStringFormatter(0,252));
		GuiUtils.selectContentsOnFocus(mSendAsciiMsgField);
		// Starting values keep the casts in doSend and actionPerformed from seeing null before
		// anything is typed.
		mSendAsciiMsgField.setValue("");
		// Pressing Enter in a field reaches actionPerformed, which sends and re-displays the
		// message.
		mSendAsciiMsgField.addActionListener(this);
		
		mSendBinaryMsgField= new JFormattedTextField(mBinaryMsgFormat);
		GuiUtils.selectContentsOnFocus(mSendBinaryMsgField);
		mSendBinaryMsgField.setValue(new byte[0]);
		mSendBinaryMsgField.addActionListener(this);
		
		//Use CardLayout to display one or the other (and not waste screen space)
		mSendFieldsPanel= new JPanel(new CardLayout());
		mSendFieldsPanel.add(mSendAsciiMsgField,ASCII_FORMAT_STR);
		mSendFieldsPanel.add(mSendBinaryMsgField,BINARY_FORMAT_STR);
		
		mSendButton= new JButton("Send");
		mSendButton.addActionListener(this);
		
		///////////////////////////////////////
		//Arrange the controls and return
		///////////////////////////////////////
		JPanel sendPanel= new JPanel(new GridBagLayout());
		
		GridBagConstraints c;
		int colIndex= 0;
		
		c= new GridBagConstraints();
		c.gridx= colIndex;
		c.gridy= 0;
		c.insets= new Insets(0,0,0,0);
		c.anchor= GridBagConstraints.WEST;
		sendPanel.add(mSendChannelCombo,c);
		colIndex++;
		
		c= new GridBagConstraints();
		c.gridx= colIndex;
		c.gridy= 0;
		c.fill= GridBagConstraints.HORIZONTAL;
		c.insets= new Insets(0,12,0,0);
		// Only the send field column takes extra width, so the combo and Send button keep their
		// preferred size.
		c.weightx= 1.0;
		c.weighty= 1.0;
		sendPanel.add(mSendFieldsPanel,c);
		colIndex++;
		
		c= new GridBagConstraints();
		c.gridx= colIndex;
		c.gridy= 0;
		c.insets= new Insets(0,6,0,0);
		c.anchor= GridBagConstraints.WEST;
		sendPanel.add(mSendButton,c);
		colIndex++;
		
		return sendPanel;
	}
	
	private JPanel makeSendRecvTabPanel()
	{
		mFormatCombo= new LabeledComboBox("Format:",ASCII_FORMAT_STR,BINARY_FORMAT_STR);
		mFormatCombo.addChangeListener(this);
		
		List<Object> portList= new ArrayList<Object>();
		for (int i=0;i<mDevice.getChannelCount();i++)
			portList.add(i+1);
		mMonitorChannelCombo= new LabeledComboBox("Monitor Port", portList);
		mMonitorChannelCombo.addChangeListener(this);
		
		mMonitorClearButton= new JButton("Clear");
		mMonitorClearButton.addActionListener(this);
		
		// The monitor list is filled only through repopulateMessageView and emptied by the Clear
		// button.
		mMonitorMessagePane= new ReceivedMessageViewPane<String>(true,false,false);
		
		JPanel sendPanel= makeSendingControlPanel();
		Box viewControlPanel= GuiUtils.makeHorizontalBox(mMonitorChannelCombo,0,mMonitorClearButton);
		
		//Put the send/receive panel together
		VerticalControlPanel monitorPanel= new VerticalControlPanel();
		monitorPanel.addControl(mFormatCombo);
		monitorPanel.addDivider();
		// The channel selector and Clear button share one row above the message list.
		monitorPanel.addControl(viewControlPanel,2);
		monitorPanel.addControl(mMonitorMessagePane,1,true);
		monitorPanel.addDivider();
		monitorPanel.addControl(sendPanel,2,true,true);
		
		return monitorPanel;
	}
	
	private void buildUI()
	{
		// Layer controls common to all device layers go above this panel's own controls.
		addCommonLayerControls();
		
		//Start/Stop Bus Button
		mStartStopBusButton= new JButton(START_BUTTON_STR);
		mStartStopBusButton.addActionListener(this);
		addControl(mStartStopBusButton,0,true);
		
		//Port configuration
		mPortsScrollPane= new JScrollPane(makePortsPane());
		// Each scroll-arrow step moves the port list by 20 pixels.
		mPortsScrollPane.getVerticalScrollBar().setUnitIncrement(20);
		GuiUtils.resizeScrollPaneToContents(mPortsScrollPane);
		VerticalControlPanel configPanel= new VerticalControlPanel();
		configPanel.addControl(mPortsScrollPane,3,true,true);
		
		//Monitor/Send messages
		JPanel dataTabPanel= makeSendRecvTabPanel();
		
		//TabbedPane to separate things
		JTabbedPane tablessPane= new JTabbedPane();
		tablessPane.addTab("Configuration",configPanel);
		tablessPane.addTab("Send/Receive",dataTabPanel);
		
		addControl(tablessPane,1,true,true);
	}
}
