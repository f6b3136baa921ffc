/*
 * Wraps a filter-list editor in a modal dialog with OK and Cancel. The caller passes the list in
 * the constructor, shows the dialog, then checks wasOkPressed before reading getFilterList. The
 * dialog is fixed-size; its packed size serves as the default when no saved size and position
 * exist.
 */
package com.branorio.pdnaex.hwpanel.arinc429;

import com.branorio.pdnaex.hwmodel.arinc429.AR429_ChannelSettings;
import com.branorio.ui.BaseDialog;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

public class AR429_FilterListEditDialog extends BaseDialog implements ActionListener
{
	private static final String PREFS_NODE_NAME = "ARINC_FilterListEditDialog";

	private AR429_FilterListEditor mFilterListEditor;
	private JButton mOkButton;
	private JButton mCancelButton;

	/**
	 * Set only by OK; Cancel and any other way of closing leave it false.
	 */
	private boolean mOkPressed;

	public AR429_FilterListEditDialog(Frame owner, AR429_ChannelSettings.FilterList filterList)
	{
		super(owner, "Edit Filter List", true, PREFS_NODE_NAME);
		buildUI();
		setResizable(false);
		pack();
		// The packed size must be taken before the saved preferences are read, because it is their
		// fallback.
		Dimension defaultFrameSize = getSize();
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

		// The list is loaded only after buildUI has created the editor.
		mFilterListEditor.setFilterList(filterList);
	}

	public boolean wasOkPressed()
	{
		return mOkPressed;
	}

	@Override
	public void actionPerformed(ActionEvent ev)
	{
		if (ev.getSource() == mOkButton)
		{
			mOkPressed = true;
			dispose();
		}
		else if (ev.getSource() == mCancelButton)
			dispose();
	}

	public AR429_ChannelSettings.FilterList getFilterList()
	{
		// Returns whatever the editor holds now, whether or not OK was pressed, so callers first
		// check wasOkPressed.
		return mFilterListEditor.getFilterList();
	}
	
	private void buildUI()
	{
		JLabel lbl1 = new JLabel("<html>Enter filter labels as hexadecimal values separated by spaces"+
			"<br>Valid label values are from 1 to FF"+
			"<br>Specify a range of labels using a dash, like this: 10-3F</html>");

		mFilterListEditor = new AR429_FilterListEditor(10, 40);

		mOkButton = new JButton("OK");
		mOkButton.addActionListener(this);
		getRootPane().setDefaultButton(mOkButton);	//make "OK" button default for the pane
		mCancelButton = new JButton("Cancel");
		mCancelButton.addActionListener(this);
		GuiUtils.equalizeWidths(mOkButton, mCancelButton);
		Box baseBox = GuiUtils.makeHorizontalBox(0, mOkButton, 6, mCancelButton);

		VerticalControlPanel cp = new VerticalControlPanel();
		cp.addControl(lbl1);
		cp.addControl(mFilterListEditor, 1);
		// The button row is added last, below the instructions and the editor.
		cp.addControl(baseBox, 2, true, true);

		add(cp, BorderLayout.CENTER);
	}

}
