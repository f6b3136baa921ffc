/*
 * Lets the user build and maintain an ordered list of scheduled messages in a modal dialog,
 * working on a private copy of the list passed in. Each button press goes through actionPerformed
 * to one of the do methods. Each of these changes mMessages, rebuilds the list box from it with
 * repopulateList, selects the affected row again and refreshes the button states. The
 * mSupressEvents flag is shared by the constructor and both listeners so that selection events
 * fired by these rebuilds are ignored. The caller reads the result with getMessages once the
 * dialog has closed.
 */
package com.branorio.pdnaex.hwpanel.arinc429;

import com.branorio.pdnaex.hwmodel.arinc429.AR429_ScheduledMessage;
import com.branorio.ui.BaseDialog;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AR429_ChannelSchedulerDialog extends BaseDialog implements ActionListener, ListSelectionListener
{
	private static final String PREFS_NODE_NAME = "ARINC_ChannelSchedulerDialog";

	private JButton mAddButton;
	private JButton mEditButton;
	private JButton mUpButton;
	private JButton mDownButton;
	private JButton mDeleteButton;
	private JButton mDoneButton;

	/**
	 * Raw JList backed by the DefaultListModel created in buildUI; it holds the message objects
	 * themselves, so the default renderer shows each message's toString text.
	 */
	private JList mMessageListbox;

	/**
	 * Working copy; the caller's list is never changed by this dialog.
	 */
	private List<AR429_ScheduledMessage> mMessages;
	/**
	 * Starts true so that selection events fired while the constructor fills and selects the list
	 * are ignored; the constructor clears it as its last step.
	 */
	private boolean mSupressEvents = true;

	public AR429_ChannelSchedulerDialog(Frame owner, List<AR429_ScheduledMessage> messages)
	{
		super(owner, "Scheduled Messages", true, PREFS_NODE_NAME);
		buildUI();
		Dimension defaultFrameSize = new Dimension (500, 350);
		readSizeAndPositionFromPrefs(defaultFrameSize);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter()
			{
			@Override
			public void windowClosed(WindowEvent e)
				{
				writeSizeAndPositionToPrefs();
				}
			});
		disposeOnEscape();

		mMessages = new ArrayList<AR429_ScheduledMessage>(messages);
		repopulateList();
		// Selecting the first row enables Edit and Delete at once; with an empty list nothing is
		// selected and only Add is enabled.
		if (mMessages.size() > 0)
			mMessageListbox.setSelectedIndex(0);
		updateButtons();

		mSupressEvents = false;
	}

	/**
	 * There is no cancel path: edits land in mMessages immediately, so they all appear here
	 * however the window was closed.
	 */
	public List<AR429_ScheduledMessage> getMessages()
	{
		return Collections.unmodifiableList(mMessages);
	}

	@Override
	public void valueChanged(ListSelectionEvent ev)
	{
		if (mSupressEvents)
			return;
		mSupressEvents = true;

		// Selection changes made by the user only affect which buttons are enabled.
		updateButtons();

		mSupressEvents = false;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (mSupressEvents)
			return;
		// Held for the whole handler so the selection events fired by repopulateList and
		// setSelectedIndex are dropped; each handler calls updateButtons itself instead.
		mSupressEvents = true;

		if (e.getSource() == mAddButton)
			doAdd();
		else if (e.getSource() == mEditButton)
			doEdit();
		else if (e.getSource() == mUpButton)
			doUp();
		else if (e.getSource() == mDownButton)
			doDown();
		else if (e.getSource() == mDeleteButton)
			doDelete();
		else if(e.getSource() == mDoneButton)
			doDone();

		mSupressEvents = false;
	}

	/**
	 * Appends the new message at the end and selects it; nothing changes if the edit dialog is not
	 * confirmed with OK.
	 */
	private void doAdd()
	{
		AR429_ScheduledMessageEditDialog dlg = new AR429_ScheduledMessageEditDialog(this);
		dlg.setVisible(true);
		if (dlg.wasOkPressed())
			{
			mMessages.add(dlg.getMessage());
			repopulateList();
			mMessageListbox.setSelectedIndex(mMessages.size() - 1);
			updateButtons();
			}
	}

	/**
	 * Replaces the selected message at the same index, so its position in the schedule is kept;
	 * reached from the Edit button and from a double-click.
	 */
	private void doEdit()
	{
		int selectedCue = mMessageListbox.getSelectedIndex();
		if (selectedCue < 0)
			return;

		AR429_ScheduledMessageEditDialog dlg = new AR429_ScheduledMessageEditDialog(this,
			mMessages.get(selectedCue));
		dlg.setVisible(true);
		if (dlg.wasOkPressed())
			{
			mMessages.set(selectedCue, dlg.getMessage());
			repopulateList();
			mMessageListbox.setSelectedIndex(selectedCue);
			updateButtons();
			}
	}

	private void doUp()
	{
		int selectedCue = mMessageListbox.getSelectedIndex();
		// Rejects both no selection (-1) and the first row, which cannot move up.
		if (selectedCue < 1)
			return;

		int newI = selectedCue - 1;
		// Removing and reinserting one slot lower swaps it with its predecessor: selecting index 3
		// in [A,B,C,D] gives [A,B,D,C].
		AR429_ScheduledMessage m = mMessages.get(selectedCue);
		mMessages.remove(selectedCue);
		mMessages.add(newI, m);

		repopulateList();
		mMessageListbox.setSelectedIndex(newI);
		updateButtons();
	}

	private void doDown()
	{
		int selectedCue = mMessageListbox.getSelectedIndex();
		// Rejects no selection and the last row; with 4 messages, index 3 returns here.
		if (selectedCue < 0 || selectedCue >= mMessages.size() - 1)
			return;

		int newI = selectedCue + 1;
		AR429_ScheduledMessage m = mMessages.get(selectedCue);
		// After the removal the following element has slid into selectedCue, so inserting at
		// selectedCue + 1 puts the message after it: index 0 in [A,B,C] becomes [B,A,C].
		mMessages.remove(selectedCue);
		mMessages.add(newI, m);

		repopulateList();
		mMessageListbox.setSelectedIndex(newI);
		updateButtons();
	}

	private void doDelete()
	{
		int selectedCue = mMessageListbox.getSelectedIndex();
		if (selectedCue < 0)
			return;

		int result = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete the selected message?",
			"Confirm Message Delete", JOptionPane.YES_NO_OPTION);
		if (result == JOptionPane.YES_OPTION)
		{
			mMessages.remove(selectedCue);

			repopulateList();
			// The same index now holds the message that followed the deleted one; if the last row
			// was deleted the new last row is selected, and an empty list is left with no
			// selection.
			if (mMessages.size() > selectedCue)
				mMessageListbox.setSelectedIndex(selectedCue);
			else if (mMessages.size() > 0)
				mMessageListbox.setSelectedIndex(mMessages.size() - 1);
			updateButtons();
		}
	}

	private void doDone()
	{
		dispose();
	}

	private void repopulateList()
	{
		// Rebuilds the whole model, which drops the selection, so every caller selects a row again
		// afterwards.
		DefaultListModel model = (DefaultListModel)mMessageListbox.getModel();
		model.clear();
		for (AR429_ScheduledMessage msg : mMessages)
			model.addElement(msg);
	}

	private void updateButtons()
	{
		int cue = mMessageListbox.getSelectedIndex();
		boolean isSel = (cue > -1);

		// Adding stops at 256 entries.
		mAddButton.setEnabled(mMessages.size() < 256);
		mEditButton.setEnabled(isSel);
		mDeleteButton.setEnabled(isSel);
		mUpButton.setEnabled(cue > 0);
		// Down needs a selection that is not the last row, matching the guard in doDown.
		mDownButton.setEnabled(isSel && cue < mMessages.size() - 1);
	}

	private JPanel makeButtonPanel()
	{
		mAddButton = new JButton("Add...");
		mAddButton.addActionListener(this);
		mEditButton = new JButton("Edit...");
		mEditButton.addActionListener(this);
		mUpButton = new JButton("Up");
		mUpButton.addActionListener(this);
		mDownButton = new JButton("Down");
		mDownButton.addActionListener(this);
		mDeleteButton = new JButton("Delete...");
		mDeleteButton.addActionListener(this);
		mDoneButton = new JButton("Done");
		mDoneButton.addActionListener(this);

		//make "Done" button default for the pane
		getRootPane().setDefaultButton(mDoneButton);

		VerticalControlPanel vp = new VerticalControlPanel(0, 0);
		vp.addControl(mAddButton, 2);
		vp.addControl(mEditButton, 2);
		vp.addControl(mUpButton, 2);
		vp.addControl(mDownButton, 2);
		vp.addControl(mDeleteButton, 2);
		vp.addSpring();
		// The spring above pushes Done to the bottom of the button column.
		vp.addControl(mDoneButton, 2, true, true);
		return vp;
	}

	private void buildUI()
	{
		// Must be a DefaultListModel because repopulateList casts the model to that type.
		mMessageListbox = new JList(new DefaultListModel());
		Font listboxFont = mMessageListbox.getFont();
		listboxFont.getSize();
		mMessageListbox.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mMessageListbox.addListSelectionListener(this);
		mMessageListbox.addMouseListener(new MouseAdapter()
			{
			@Override
			public void mouseClicked(MouseEvent ev)
				{
				// A double-click opens the editor for the selected row, the same as the Edit
				// button.
				if (ev.getClickCount() == 2)
					AR429_ChannelSchedulerDialog.this.doEdit();
				}
			});

		JPanel buttonPane = makeButtonPanel();

		setLayout(new GridBagLayout());
		JLabel lbl1 = new JLabel("Messages:");
		GridBagConstraints gbc1 = new GridBagConstraints();
		gbc1.gridx = 0;
		gbc1.gridy = 0;
		gbc1.insets = new Insets(12, 12, 0, 12);
		gbc1.anchor = GridBagConstraints.WEST;
		add(lbl1, gbc1);

		JScrollPane sp = new JScrollPane(mMessageListbox);
		GridBagConstraints gbc2 = new GridBagConstraints();
		gbc2.gridx = 0;
		gbc2.gridy = 1;
		gbc2.fill = GridBagConstraints.BOTH;
		gbc2.insets = new Insets(4, 12, 12, 0);
		gbc2.weightx = 1;
		gbc2.weighty = 1;
		add(sp, gbc2);

		GridBagConstraints gbc3 = new GridBagConstraints();
		gbc3.gridx = 1;
		gbc3.gridy = 1;
		// The button column spans the rows to the right of the list.
		gbc3.gridheight = GridBagConstraints.REMAINDER;
		gbc3.fill = GridBagConstraints.VERTICAL;
		gbc3.insets = new Insets(4, 12, 12, 12);
		add(buttonPane, gbc3);
	}
}
