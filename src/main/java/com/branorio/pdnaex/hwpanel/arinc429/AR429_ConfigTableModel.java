/*
 * Adds speed, SDI, parity and filter-list columns to a channel table model and converts between an
 * AR429_ChannelSettings object and one table row. addChannelRow turns settings into cell values:
 * display strings for speed and SDI, and the parity and filter-list objects as they are.
 * getChannelSettings parses a row back into a new settings object. setupTable installs drop-down
 * editors and the filter-list renderer and editor for these columns.
 */
package com.branorio.pdnaex.hwpanel.arinc429;

import com.branorio.pdnaex.hwmodel.arinc429.AR429_ChannelSettings;
import com.branorio.pdnaex.hwmodel.arinc429.AR429_Parity;
import com.branorio.pdnaex.hwpanel.DeviceLayerChannelTableModel;

import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class AR429_ConfigTableModel extends DeviceLayerChannelTableModel
{
	/**
	 * Column indexes assume the base model supplies two columns ahead of the four added in the
	 * constructor, matching the order of cells in addChannelRow.
	 */
	private static final int SPEED_COL = 2;
	private static final int SDI_COL = 3;
	private static final int PARITY_COL = 4;
	private static final int FILTER_COL = 5;
	private static final String SPEED_12P5_STR = "12.5";
	private static final String SPEED_100_STR = "100";
	private static final String SDI_NONE_STR = "None";

	/**
	 * When false, every column from Speed onward is read-only; the earlier columns follow the base
	 * class rules.
	 */
	private boolean mAreValuesEditable = true;

	/**
	 * The editor keeps the list being edited between calls, so it is a separate instance from the
	 * renderer.
	 */
	private AR429_FilterListCellEditorAndRenderer mFilterListRenderer =
		new AR429_FilterListCellEditorAndRenderer();
	private AR429_FilterListCellEditorAndRenderer mFilterListEditor =
		new AR429_FilterListCellEditorAndRenderer();

	public AR429_ConfigTableModel(int nRows)
	{
		super(nRows);
		addColumn("Speed (kHz)");
		addColumn("SDI");
		addColumn("Parity");
		addColumn("Filter List");
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		if (column < SPEED_COL)
			return super.isCellEditable(row, column);
		return mAreValuesEditable;
	}

	public void setValuesEditable(boolean flag)
	{
		mAreValuesEditable = flag;
	}

	@Override
	public void setupTable(JTable table)
	{
		super.setupTable(table);
		table.getColumnModel().getColumn(SPEED_COL).setPreferredWidth(75);
		table.getColumnModel().getColumn(SDI_COL).setPreferredWidth(45);
		table.getColumnModel().getColumn(PARITY_COL).setPreferredWidth(45);
		table.getColumnModel().getColumn(FILTER_COL).setPreferredWidth(85);

		JComboBox combo1 = new JComboBox();
		combo1.addItem(SPEED_12P5_STR);
		combo1.addItem(SPEED_100_STR);
		table.getColumnModel().getColumn(SPEED_COL).setCellEditor(new DefaultCellEditor(combo1));

		JComboBox combo2 = new JComboBox();
		combo2.addItem(SDI_NONE_STR);
		// SDI choices are "None" followed by 0 through 3.
		for (int i = 0; i <= 3; ++i)
			combo2.addItem(Integer.toString(i));
		table.getColumnModel().getColumn(SDI_COL).setCellEditor(new DefaultCellEditor(combo2));

		JComboBox combo3 = new JComboBox();
		for (AR429_Parity p : AR429_Parity.values())
			combo3.addItem(p);
		table.getColumnModel().getColumn(PARITY_COL).setCellEditor(new DefaultCellEditor(combo3));

		table.getColumnModel().getColumn(FILTER_COL).setCellRenderer(mFilterListRenderer);
		table.getColumnModel().getColumn(FILTER_COL).setCellEditor(mFilterListEditor);
	}

	public void addChannelRow(String portType, AR429_ChannelSettings channelSettings)
	{
		Vector<Object> rowData = new Vector<Object>();
		// The name comes from the current row count, so rows must be added in channel order: the
		// first row becomes "Ch0".
		rowData.add("Ch" + getRowCount());
		rowData.add(portType);
		rowData.add(channelSettings.isSpeed100K() ? SPEED_100_STR : SPEED_12P5_STR);
		rowData.add(channelSettings.hasSdiValue() ? Integer.toString(channelSettings.getSdiValue()) : SDI_NONE_STR);
		rowData.add(channelSettings.getParity());
		rowData.add(channelSettings.getFilterList());
		addRow(rowData);
	}

	public AR429_ChannelSettings getChannelSettings(int row)
	{
		// Any SDI text other than "None" is parsed as an integer; when there is no SDI, 0 is
		// stored as the value.
		boolean hasSdi = getValueAt(row, SDI_COL).toString().equals(SDI_NONE_STR) ? false : true;
		return new AR429_ChannelSettings(
			getValueAt(row, SPEED_COL).toString().equals(SPEED_100_STR),
			hasSdi,
			hasSdi ? Integer.parseInt(getValueAt(row, SDI_COL).toString()) : 0,
			(AR429_Parity)getValueAt(row, PARITY_COL),
			(AR429_ChannelSettings.FilterList)getValueAt(row, FILTER_COL)
			);
	}

}
