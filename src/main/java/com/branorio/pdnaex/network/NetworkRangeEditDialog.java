/*
 * Modal dialog for editing one address range: a start address, the last octet of the stop address,
 * and a port. The stop address always takes its first three octets from the start address, shown
 * as a fixed prefix label. Value-change listeners on the start and stop fields adjust each other
 * so the start suffix never exceeds the stop suffix, and mIsPopulating stops those adjustments
 * from setting off each other or running while the constructor fills the fields. Callers check
 * wasOkPressed after setVisible returns, then call getAddressRange.
 */
package com.branorio.pdnaex.network;

import com.branorio.ui.BaseDialog;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.InetAddressFormatter;
import com.branorio.ui.IntFormatter;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class NetworkRangeEditDialog extends BaseDialog implements ActionListener, PropertyChangeListener
{
	/**
	 * Preference node under which the dialog's size and position are saved.
	 */
	private static final String PREFS_NODE_NAME = "NetworkRangeEditDialog";

	private JButton mOkButton;
	private JButton mCancelButton;
	private JFormattedTextField mStartAddressField;
	private JFormattedTextField mStopSuffixField;
	private JFormattedTextField mPortField;
	private JLabel mStopPrefixLabel;
	/**
	 * Set only by the OK button, and reset each time the window opens.
	 */
	private boolean mOkPressed;
	/**
	 * True while fields are being set from code, so the value-change handlers return at once.
	 */
	private boolean mIsPopulating;

	public NetworkRangeEditDialog(Dialog parent, NetworkAddressRange addressRange, boolean isNew)
	{
		super(parent, isNew ? "New Address Range" : "Edit Address Range", true, PREFS_NODE_NAME);
		
		buildUI();
		
		setResizable(false);
		
		// Passes the dialog's current size as the size to fall back on.
		readSizeAndPositionFromPrefs(getSize());
		
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				writeSizeAndPositionToPrefs();
			}
		});
		
		disposeOnEscape();
		
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowOpened(WindowEvent e)
			{
				// Clears any result left from an earlier showing of the same dialog.
				mOkPressed = false;
			}
		});
		
		// Raised so the setValue calls below don't trigger the start/stop adjustment on partly
		// filled fields.
		mIsPopulating = true;
		mStartAddressField.setValue(addressRange.getStartAddress());
		InetAddress stopAddress = addressRange.getEndAddress();
		// A null end address stands for a single-address range, so the stop fields show the start
		// address.
		if (stopAddress == null)
		{
			stopAddress = addressRange.getStartAddress();
		}
		mStopPrefixLabel.setText(truncateAddressString(stopAddress));
		mStopSuffixField.setValue(extractAddressSuffix(stopAddress));
		mPortField.setValue(addressRange.getPort());
		pack();
		mIsPopulating = false;
	}

	private int extractAddressSuffix(InetAddress address)
	{
		// The mask undoes Java's signed bytes, e.g. byte -56 becomes 200; index 3 is the last
		// octet of an IPv4 address.
		return (int)(address.getAddress()[3] & 0x000000FF);
	}

	private String truncateAddressString(InetAddress address)
	{
		String addrStr = address.getHostAddress();
		
		return addrStr.substring(0, addrStr.lastIndexOf('.')+1);
	}

	public boolean wasOkPressed()
	{
		return mOkPressed;
	}

	/**
	 * Builds the stop address from the start prefix and the suffix; a stop equal to the start, or
	 * one that cannot be resolved, is returned as null, meaning a single address.
	 */
	public NetworkAddressRange getAddressRange()
	{
		InetAddress startAddress = (InetAddress)mStartAddressField.getValue();
		
		InetAddress stopAddress = null;
		
		try
		{
			// E.g. "192.168.100." plus 20 gives 192.168.100.20.
			stopAddress = InetAddress.getByName(truncateAddressString(startAddress) + (Integer)mStopSuffixField.getValue());
		}
		catch (UnknownHostException e1)
		{
			// ignore
		}
		
		if (startAddress.equals(stopAddress))
		{
			stopAddress = null;
		}
		
		return new NetworkAddressRange(startAddress, stopAddress, ((Number)mPortField.getValue()).intValue());
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == mOkButton)
		{
			// The flag is set before dispose so it is already true when the caller's setVisible
			// returns; Cancel and Escape leave it false.
			mOkPressed = true;
			
			dispose();
		}
		else if (e.getSource() == mCancelButton)
		{
			dispose();
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		if (evt.getSource() == mStartAddressField)
		{
			doStartAddressChanged();
		}
		else if (evt.getSource() == mStopSuffixField)
		{
			doStopSuffixChanged();
		}
	}

	/**
	 * Falls back to the start address if the prefix and suffix cannot be resolved.
	 */
	private InetAddress getStopAddress()
	{
		InetAddress addr;
		
		try
		{
			addr = InetAddress.getByName(mStopPrefixLabel.getText() + (Integer)mStopSuffixField.getValue());
		}
		catch (UnknownHostException e)
		{
			addr = (InetAddress)mStartAddressField.getValue();
		}
		
		return addr;
	}

	private void doStartAddressChanged()
	{
		if (mIsPopulating)
		{
			return;
		}
		
		// Raised so the stop field's setValue below does not trigger doStopSuffixChanged.
		mIsPopulating = true;
		
		InetAddress address = (InetAddress)mStartAddressField.getValue();
		
		// Round up the stop address's suffix if necessary to keep it >= start address
		
		mStopPrefixLabel.setText(truncateAddressString(address));
		// The prefix label's width may change with the new address, so the dialog is resized to
		// fit.
		pack();
		
		int startSuffix = extractAddressSuffix(address);
		
		int stopSuffix = ((Number)mStopSuffixField.getValue()).intValue();
		
		if (stopSuffix < startSuffix)
		{
			mStopSuffixField.setValue(startSuffix);				
		}
		
		mIsPopulating = false;
	}

	private void doStopSuffixChanged()
	{
		if (mIsPopulating)
		{
			return;
		}
		
		mIsPopulating = true;
		
		// Roll back the start address's suffix if necessary to keep it <= stop address
				
		int startSuffix = extractAddressSuffix((InetAddress)mStartAddressField.getValue());
		
		if (startSuffix > ((Number)mStopSuffixField.getValue()).intValue())
		{
			mStartAddressField.setValue(getStopAddress());				
		}
		
		mIsPopulating = false;
	}

	private void buildUI()
	{
		JLabel startLabel = new JLabel("Start Address:", SwingConstants.LEADING);
		mStartAddressField = new JFormattedTextField(new InetAddressFormatter(false));
		GuiUtils.setTextFieldMaxString(mStartAddressField, "255.255.255.255");
		GuiUtils.selectContentsOnFocus(mStartAddressField);
		// Listening to "value" means handlers run on committed edits, not on each keystroke.
		mStartAddressField.addPropertyChangeListener("value", this);
		Box startBox = GuiUtils.makeHorizontalBox(startLabel, 6, mStartAddressField);
				
		JLabel stopLabel = new JLabel("Stop Address:", SwingConstants.LEADING);
		mStopPrefixLabel = new JLabel();
		mStopPrefixLabel.setFont(GuiUtils.SETTING_VALUE_FONT);
		mStopSuffixField = new JFormattedTextField(new IntFormatter(false, 0, 255));
		GuiUtils.setTextFieldMaxString(mStopSuffixField, "255");
		GuiUtils.selectContentsOnFocus(mStopSuffixField);
		mStopSuffixField.addPropertyChangeListener("value", this);
		Box stopBox = GuiUtils.makeHorizontalBox(stopLabel, 6, mStopPrefixLabel, mStopSuffixField);
		
		JLabel portLabel = new JLabel("UDP Port:", SwingConstants.LEADING);
		mPortField = new JFormattedTextField(new IntFormatter(false, 0, 65535));
		GuiUtils.setTextFieldMaxString(mPortField, Integer.toString(65535));
		GuiUtils.selectContentsOnFocus(mPortField);
		Box portBox = GuiUtils.makeHorizontalBox(portLabel, 6, mPortField);

		mOkButton = new JButton("OK");
		mOkButton.addActionListener(this);
		// Makes Enter confirm the dialog.
		getRootPane().setDefaultButton(mOkButton);
		
		mCancelButton = new JButton("Cancel");
		mCancelButton.addActionListener(this);

		GuiUtils.equalizeWidths(mOkButton, mCancelButton);

		Box buttonBox = GuiUtils.makeHorizontalBox(0,
												   mOkButton,
												   6,
												   mCancelButton);
		
		// Equal label widths keep the three input fields aligned.
		GuiUtils.equalizeWidths(startLabel, stopLabel, portLabel);
		
		VerticalControlPanel panel = new VerticalControlPanel();
		panel.addControl(startBox);
		panel.addControl(stopBox);
		panel.addControl(portBox);
		panel.addControl(buttonBox, 2, true, true);
		add(panel, BorderLayout.CENTER);
	}

}
