/*
 * Presents analog input channels as rows of a label, a channel name and a read-only value cell.
 * Rows are added with a text or a number, and setInputValue later overwrites the value cell.
 * Numbers go through one static NumberFormat that every instance shares.
 */
package com.branorio.pdnaex.hwpanel.analog;

import com.branorio.pdnaex.hwpanel.DeviceLayerChannelTableModel;
import com.branorio.ui.CustomStyledCellRenderer;
import com.branorio.ui.GuiUtils;

import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.JTable;

/**
 * Channel table model with a read-only value column.
 */
public class AIL_ValuesTableModel extends DeviceLayerChannelTableModel {

    private static final int VALUE_COL = 2;
    private static NumberFormat sValueFormat = GuiUtils.makeDecimalNumberFormat(4, 4);

    public AIL_ValuesTableModel(int numRows) {
        super(numRows);
        setNumDigits(4, 4);
        addColumn("Value");
    }

    /**
     * The second argument is the header text of the value column.
     */
    public AIL_ValuesTableModel(int numRows, String valueColumn) {
        super(numRows);
        setNumDigits(4, 4);
        addColumn(valueColumn);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int colIndex) {
        // Columns before the value column follow the superclass; the value column and any later
        // column are never editable.
        if (colIndex < VALUE_COL) {
            return super.isCellEditable(rowIndex, colIndex);
        } else {
            return false;
        }
    }

    /**
     * The format is static, so this affects every instance; each constructor call resets it to
     * four fraction digits.
     */
    public final void setNumDigits(int minDigits, int maxDigits) {
        sValueFormat.setMinimumFractionDigits(minDigits);
        sValueFormat.setMaximumFractionDigits(maxDigits);
    }

    @Override
    public void setupTable(JTable table) {
        super.setupTable(table);

        table.getColumnModel().getColumn(VALUE_COL).setPreferredWidth(70); // "Value" column

        CustomStyledCellRenderer cellRenderer = new CustomStyledCellRenderer();
        cellRenderer.setCustomAlignment(11);
        table.getColumnModel().getColumn(VALUE_COL).setCellRenderer(cellRenderer);
    }

    public void addChannelRow(String label, String channelName, String value) {
        Vector tmp = new Vector();
        tmp.add(label);
        tmp.add(channelName);
        tmp.add(value);
        addRow(tmp);
    }

    public void addChannelRow(String label, String channelName, double value) {
        // The number is formatted with the shared format, e.g. 1.5 is shown with four fraction
        // digits.
        addChannelRow(label, channelName, sValueFormat.format(value));
    }

    public void addChannelRow(String channelName, String value) {
        // The label comes from the current row count, e.g. the first row added to an empty table
        // gets "AIn0".
        addChannelRow("AIn" + getRowCount(), channelName, value);
    }

    public void addChannelRow(String channelName, double value) {
        addChannelRow(channelName, sValueFormat.format(value));
    }

    /**
     * Updates the value column at the specified channel index
     */
    public void setInputValue(int channelIndex, double voltage) {
        // Uses the shared static format, so a later setNumDigits call on any instance changes how
        // values appear.
        setValueAt(sValueFormat.format(voltage), channelIndex, VALUE_COL);
    }

    public void clearInputValues() {
        for (int i = 0; i < getRowCount(); i++) {
            setValueAt("", i, VALUE_COL);
        }
    }
}
