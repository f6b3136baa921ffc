/*
 * Table model for analog input channels that adds a Differential checkbox column and a read-only
 * formatted Value column to the columns of DeviceLayerChannelTableModel. The constructor adds one
 * row per channel. The checkbox is editable only on the first diffChanCount rows, and setupTable
 * installs the checkbox editor and renderer plus a right-aligned renderer for values.
 */
package com.branorio.pdnaex.hwpanel.analog;

import com.branorio.pdnaex.hwpanel.DeviceLayerChannelTableModel;
import com.branorio.ui.CheckBoxCellEditorAndRenderer;
import com.branorio.ui.CustomStyledCellRenderer;
import com.branorio.ui.GuiUtils;

import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingConstants;

public class AIL_DiffOptionInputTableModel 
    extends DeviceLayerChannelTableModel 
{

    /**
     * Indices assume the parent model contributes exactly two columns before the two added here.
     */
    private static final int DIFF_COL  = 2;
    private static final int VALUE_COL = 3;

    /**
     * A single static formatter shared by every instance for the Value column.
     */
    private static NumberFormat sValueFormat = GuiUtils.makeDecimalNumberFormat(4,4);

    /**
     * Number of leading rows whose Differential checkbox may be edited.
     */
    private int mDiffChanCount;

    public AIL_DiffOptionInputTableModel(int aLayer, int chanCount, int diffChanCount) {
        super(aLayer);
        mDiffChanCount = diffChanCount;
        addColumn("Differential");
        addColumn("Value");
        for (int i = 0; i < chanCount; i++) {
            // Each row starts as label "AIn<i>", empty range, not differential and an empty value,
            // matching the four-column layout.
            addChannelRow("AIn" + i, "", false, "");
        }
    }
    
    @Override
    public boolean isCellEditable(int row, int col) {
        // The first two columns keep the parent's rules.
        if (col < 2) {
            return super.isCellEditable(row, col);
        } else if (col == 2) {
            // Example: 16 channels with diffChanCount 8 lets rows 0 to 7 toggle; rows 8 to 15 stay
            // fixed.
            return row < mDiffChanCount;
        } else {
            return false;
        }
    }

    @Override
    public void setupTable(JTable aTable) {
        super.setupTable(aTable);
        aTable.getColumnModel().getColumn(DIFF_COL).setPreferredWidth(70);
        aTable.getColumnModel().getColumn(VALUE_COL).setPreferredWidth(70);
        // The editor and renderer are separate CheckBoxCellEditorAndRenderer instances.
        aTable.getColumnModel().getColumn(DIFF_COL).setCellEditor(new CheckBoxCellEditorAndRenderer());
        aTable.getColumnModel().getColumn(DIFF_COL).setCellRenderer(new CheckBoxCellEditorAndRenderer());

        CustomStyledCellRenderer renderer = new CustomStyledCellRenderer();
        renderer.setCustomAlignment(SwingConstants.TRAILING);
        aTable.getColumnModel().getColumn(VALUE_COL).setCellRenderer(renderer);
    }

    private void addChannelRow(String label, String range, boolean isDiff, String value) {
        // A raw Vector whose entry order must match the column order: label, range, differential
        // flag, value.
        Vector row = new Vector();
        row.add(label);
        row.add(range);
        row.add(Boolean.valueOf(isDiff));
        row.add(value);
        addRow(row);
    }

    public void setChannelIsDiff(int row, boolean isDiff) {
        // The flag is autoboxed, so the cell holds a Boolean that isChannelDiff can cast back.
        setValueAt(isDiff, row, DIFF_COL);
    }

    public boolean isChannelDiff(int row) {
        Boolean value = (Boolean)getValueAt(row, DIFF_COL);
        return value.booleanValue();
    }


    public void setInputValue(int row, double value) {
        // Stores the formatted text instead of the number, so the cell is display-only.
        setValueAt(sValueFormat.format(value), row, VALUE_COL);
    }

    public void clearInputValues() {
        // Blanks the Value cell on every row and leaves the Differential flags alone.
        for (int row = 0; row < getRowCount(); row++) {
            setValueAt("", row, VALUE_COL);
        }
    }

}
