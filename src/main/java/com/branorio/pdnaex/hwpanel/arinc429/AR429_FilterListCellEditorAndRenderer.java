/*
 * Shows a filter list in a table cell as its first three labels in hexadecimal and edits it
 * through a button that opens a modal edit dialog. getTableCellEditorComponent records the cell's
 * current list and puts its text on the button. A click opens the dialog, keeps the returned list
 * only on OK and then stops editing. The table then takes the stored list back through
 * getCellEditorValue.
 */
package com.branorio.pdnaex.hwpanel.arinc429;

import com.branorio.pdnaex.hwmodel.arinc429.AR429_ChannelSettings;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class AR429_FilterListCellEditorAndRenderer extends AbstractCellEditor implements ActionListener,
			TableCellRenderer, TableCellEditor
{
	/**
	 * Example: labels 0x10, 0x2A, 0x3F and 0x40 display as "10 2A 3F ..."; the order is whatever
	 * order getLabels iterates in.
	 */
	private static final int DISP_VALUE_COUNT = 3;
	private static final String EDIT_ACTION = "edit";

	private JButton mEditorButton = new JButton();
	private AR429_ChannelSettings.FilterList mEditedFilterList;

	public AR429_FilterListCellEditorAndRenderer()
	{
		mEditorButton.setActionCommand(EDIT_ACTION);
		mEditorButton.addActionListener(this);

		// An empty list, so getCellEditorValue never returns null before the first edit.
		mEditedFilterList = new AR429_ChannelSettings.FilterList(Collections.<Integer>emptySet());
	}

	@Override
	public Object getCellEditorValue()
	{
		return mEditedFilterList;
	}

	private String makeDisplayText(AR429_ChannelSettings.FilterList filterList)
	{
		String text = "";
		Integer[] data = filterList.getLabels().toArray(new Integer[0]);
		for (int i = 0; i < data.length && i < DISP_VALUE_COUNT; ++i)
			text += String.format("%02X ", data[i]);
		if (data.length > DISP_VALUE_COUNT)
			text += "...";
		return text;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
		int row, int column)
	{
		JLabel lbl = new JLabel(makeDisplayText((AR429_ChannelSettings.FilterList)value));
		lbl.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));
		lbl.setFont(table.getFont());
		return lbl;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		mEditedFilterList = (AR429_ChannelSettings.FilterList)value;
		mEditorButton.setHorizontalAlignment(SwingConstants.LEADING);

		mEditorButton.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));
		mEditorButton.setFont(table.getFont());
		mEditorButton.setText(makeDisplayText(mEditedFilterList));
		return mEditorButton;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (EDIT_ACTION.equals(e.getActionCommand()))
		{
			//walk up from the editor button to the enclosing frame, which owns the edit dialog
			//(may end up null if the button is not inside a frame)
			Frame f;
			Component c = mEditorButton;
			// Climbs the parent chain from the button until it reaches a Frame or runs out of
			// parents.
			for (; !(c instanceof Frame) && c != null; c = c.getParent())
				;
			f = (Frame)c;
			AR429_FilterListEditDialog dlg = new AR429_FilterListEditDialog(f, mEditedFilterList);
			dlg.setVisible(true);
			if (dlg.wasOkPressed())
				mEditedFilterList = dlg.getFilterList();
			// Editing stops on Cancel as well; the list stored at the start of editing is then
			// returned, so the cell keeps its old value.
			fireEditingStopped();
		}	
	}

}
