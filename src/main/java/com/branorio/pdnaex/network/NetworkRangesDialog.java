/*
 * Modal dialog that manages a list of address ranges owned by the caller and changes that list in
 * place. Add and Edit open a NetworkRangeEditDialog and, only on OK, insert or replace a range.
 * Delete removes the selected range. After every change the list model is rebuilt from the ranges
 * list and the Edit/Delete buttons are enabled only while a row is selected.
 */
package com.branorio.pdnaex.network;

import com.branorio.ui.BaseDialog;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class NetworkRangesDialog extends BaseDialog implements ActionListener, ListSelectionListener
{
	private static final String PREFS_NODE_NAME = "NetworkRangesDialog";

	private JList mRangeListbox;
	/**
	 * The caller's own list, not a copy; every add, edit and delete shows up in it immediately.
	 */
	private List<NetworkAddressRange> mRanges;
	
	private JButton mAddButton;
	private JButton mEditButton;
	private JButton mDeleteButton;
	private JButton mDoneButton;
	
	public NetworkRangesDialog(Frame parent, List<NetworkAddressRange> ranges)
	{
		super(parent, "Address Ranges", true, PREFS_NODE_NAME);
		
		mRanges = ranges;
		
		buildUI();
		
		// Passes 350x250 as the size to fall back on.
		readSizeAndPositionFromPrefs(new Dimension(350, 250));
		
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				writeSizeAndPositionToPrefs();
			}
		});
		
		disposeOnEscape();
		
		repopulateList();
		
		// Selecting the first row fires valueChanged, which enables Edit and Delete.
		if (mRanges.size() > 0)
		{
			mRangeListbox.setSelectedIndex(0);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == mAddButton)
		{
			try
			{
				NetworkAddressRange newRange = new NetworkAddressRange(InetAddress.getByName("192.168.100.2"), null, 6334);
				
				NetworkRangeEditDialog editDialog = new NetworkRangeEditDialog(this, newRange, true);
				
				// The edit dialog is modal, so setVisible returns only after it closes and its
				// result can be read.
				editDialog.setVisible(true);
				
				if (editDialog.wasOkPressed())
				{
					mRanges.add(editDialog.getAddressRange());
					
					repopulateList();
					
					// Selects the newly added range, which is always last.
					mRangeListbox.setSelectedIndex(mRanges.size()-1);
				}
			}
			catch (UnknownHostException e1)
			{
				// ignore
			}
		}
		else if (e.getSource() == mEditButton)
		{
			int index = mRangeListbox.getSelectedIndex();
			
			if (index > -1)
			{
				NetworkAddressRange rangeToEdit = mRanges.get(index);
				
				NetworkRangeEditDialog editDialog = new NetworkRangeEditDialog(this, rangeToEdit, false);
				
				editDialog.setVisible(true);
				
				if (editDialog.wasOkPressed())
				{
					// Replaces the list entry with the new object returned by the dialog rather
					// than changing the old one.
					mRanges.set(index, editDialog.getAddressRange());

					repopulateList();
					
					mRangeListbox.setSelectedIndex(index);
				}
			}
		}
		else if (e.getSource() == mDeleteButton)
		{
			int index = mRangeListbox.getSelectedIndex();
			
			if (index > -1)
			{
				mRanges.remove(index);
				
				// Rebuilding the list drops the selection, so Edit and Delete become disabled
				// after a delete.
				repopulateList();
			}
		}
		else if (e.getSource() == mDoneButton)
		{
			dispose();
		}
	}

	private void repopulateList()
	{
		// The cast holds because buildUI installs a DefaultListModel.
		DefaultListModel model = (DefaultListModel)mRangeListbox.getModel();
		
		model.clear();
		
		for (NetworkAddressRange range : mRanges)
		{
			// The list shows each range through its toString, in the "<range> : <port>" form.
			model.addElement(range);
		}
		
		// Clearing the model drops the selection, so the button states are refreshed here.
		updateButtons();
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		updateButtons();
	}

	private void updateButtons()
	{
		boolean hasSelection = (mRangeListbox.getSelectedIndex() > -1);
		
		mEditButton.setEnabled(hasSelection);
		mDeleteButton.setEnabled(hasSelection);
	}

	private JPanel makeButtonPanel()
	{
		mAddButton = new JButton("Add...");
		mAddButton.addActionListener(this);

		mEditButton = new JButton("Edit...");
		mEditButton.addActionListener(this);

		mDeleteButton = new JButton("Delete");
		mDeleteButton.addActionListener(this);

		mDoneButton = new JButton("Done");
		mDoneButton.addActionListener(this);
		getRootPane().setDefaultButton(mDoneButton);
		
		VerticalControlPanel panel = new VerticalControlPanel(0, 0);
		panel.addControl(mAddButton, 2);
		panel.addControl(mEditButton, 2);
		panel.addControl(mDeleteButton, 2);
		panel.addSpring();
		panel.addControl(mDoneButton, 2, true, true);
		
		return panel;
	}

	private void buildUI()
	{
		// Label in row 0; list and button column in row 1, with the list stretching both ways and
		// the button column only vertically.
		setLayout(new GridBagLayout());
		
		JLabel label = new JLabel("IP Addresses:");
		GridBagConstraints gbcLabel = new GridBagConstraints();
		gbcLabel.gridy = 0;
		gbcLabel.gridx = 0;
		gbcLabel.fill = GridBagConstraints.HORIZONTAL;
		gbcLabel.insets = new Insets(12, 12, 0, 12);
		gbcLabel.weightx = 0.5;
		gbcLabel.weighty = 0.0;
		add(label, gbcLabel);
		
		DefaultListModel model = new DefaultListModel();
		mRangeListbox = new JList(model);
		mRangeListbox.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mRangeListbox.addListSelectionListener(this);
		
		JScrollPane scrollPane = new JScrollPane(mRangeListbox);
		GridBagConstraints gbcListbox = new GridBagConstraints();
		gbcListbox.gridy = 1;
		gbcListbox.gridx = 0;
		gbcListbox.fill = GridBagConstraints.BOTH;
		gbcListbox.insets = new Insets(4, 12, 12, 0);
		gbcListbox.weightx = 0.5;
		gbcListbox.weighty = 0.5;
		add(scrollPane, gbcListbox);
				
		GridBagConstraints gbcButtonPanel = new GridBagConstraints();
		gbcButtonPanel.gridy = 1;
		gbcButtonPanel.gridx = 1;
		gbcButtonPanel.fill = GridBagConstraints.VERTICAL;
		gbcButtonPanel.insets = new Insets(4, 12, 12, 12);
		gbcButtonPanel.weightx = 0.0;
		gbcButtonPanel.weighty = 0.5;
		add(makeButtonPanel(), gbcButtonPanel);
	}

}
