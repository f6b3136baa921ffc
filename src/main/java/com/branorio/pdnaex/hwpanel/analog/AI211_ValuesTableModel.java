/*
 * Shows one row per channel with a formatted reading and open and short flags, all stored as
 * strings. addChannelRow adds a row either from input values or blank when no reading exists.
 * setInputValue then refreshes a row in place, and clearInputValues blanks every reading. No
 * reading or flag column is editable, and setupTable right-aligns the reading and centers the two
 * flags.
 */
package com.branorio.pdnaex.hwpanel.analog;

import com.branorio.pdnaex.hwmodel.analog.AI211_ChannelInputValues;
import com.branorio.pdnaex.hwpanel.DeviceLayerChannelTableModel;
import com.branorio.ui.CustomStyledCellRenderer;
import com.branorio.ui.GuiUtils;

import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingConstants;

public class AI211_ValuesTableModel extends DeviceLayerChannelTableModel {
    private static final int VALUE_COL = 2;
    private static final int OPEN_COL = 3;
    private static final int SHORT_COL = 4;

    /**
     * One formatter is shared by all instances, and NumberFormat is not thread-safe, so formatting
     * must stay on a single thread such as the Swing event thread.
     */
    private static NumberFormat sValueFormat = GuiUtils.makeDecimalNumberFormat(4, 4);

    AI211_ValuesTableModel(int channelCount) {
        super(channelCount);

        this.addColumn("Value");
        this.addColumn("Open");
        this.addColumn("Short");
    }

    /**
     * Only the leading columns can be editable, as the superclass decides; readings and flags are
     * output only.
     */
    public boolean isCellEditable(int rowIndex, int colIndex) {
        if(colIndex < VALUE_COL)
            return super.isCellEditable(rowIndex, colIndex);

        return false;
    }

    public void setupTable(JTable table) {
        super.setupTable(table);

        final int VALUE_WIDTH = 60;
        final int OPEN_WIDTH = 40;
        final int SHORT_WIDTH = 40;

        table.getColumnModel().getColumn(VALUE_COL).setPreferredWidth(VALUE_WIDTH);
        table.getColumnModel().getColumn(OPEN_COL).setPreferredWidth(OPEN_WIDTH);
        table.getColumnModel().getColumn(SHORT_COL).setPreferredWidth(SHORT_WIDTH);

        // Alignment differs per column, so two renderers are made, and the centered one serves
        // both flag columns.
        CustomStyledCellRenderer numericRenderer = new CustomStyledCellRenderer();
        numericRenderer.setCustomAlignment(SwingConstants.TRAILING);
        table.getColumnModel().getColumn(VALUE_COL).setCellRenderer(numericRenderer);

        CustomStyledCellRenderer centeredRenderer = new CustomStyledCellRenderer();
        centeredRenderer.setCustomAlignment(SwingConstants.CENTER);

        table.getColumnModel().getColumn(OPEN_COL).setCellRenderer(centeredRenderer);
        table.getColumnModel().getColumn(SHORT_COL).setCellRenderer(centeredRenderer);
    }

    void addChannelRow(String channelGenericName, AI211_ChannelInputValues channelValues) {
        Vector rowData = new Vector();

        rowData.add("AIn" + getRowCount());
        rowData.add(channelGenericName);
        // The reading is stored as already formatted text, so reading it back as a number would
        // need parsing.
        rowData.add(sValueFormat.format(channelValues.getInputValue()));
        // Flags are shown as the text 1 or 0 rather than booleans, in line with the empty strings
        // used when no reading exists.
        rowData.add(channelValues.isOpen() ? "1" : "0");
        rowData.add(channelValues.isShort() ? "1" : "0");
        addRow(rowData);
    }

    /**
     * Blank row for a channel without a reading; the three empty strings keep the row as wide as
     * the five columns.
     */
    void addChannelRow(String channelGenericName) {
        Vector rowData = new Vector();

        rowData.add("AIn" + getRowCount());
        rowData.add(channelGenericName);
        rowData.add("");
        rowData.add("");
        rowData.add("");
        addRow(rowData);
    }

    /**
     * Updates a row in place, so rowIndex must refer to a row added earlier by addChannelRow.
     */
    public void setInputValue(int rowIndex, AI211_ChannelInputValues channelValues) {
        setValueAt(sValueFormat.format(channelValues.getInputValue()), rowIndex, VALUE_COL);
        setValueAt(channelValues.isOpen() ? "1" : "0", rowIndex, OPEN_COL);
        setValueAt(channelValues.isShort() ? "1" : "0", rowIndex, SHORT_COL);
    }

    /**
     * Ids and names are kept and only the three reading columns are emptied, so later
     * setInputValue calls can refill the same rows.
     */
    public void clearInputValues() {
        for(int i = 0; i < getRowCount(); i++) {
            setValueAt("", i, VALUE_COL);
            setValueAt("", i, OPEN_COL);
            setValueAt("", i, SHORT_COL);
        }
    }
}
