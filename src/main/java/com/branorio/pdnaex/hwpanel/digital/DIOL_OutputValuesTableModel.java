/*
 * Table model for digital output channels whose Value column holds Boolean objects, shown and
 * edited with check boxes. With paired channels, only even rows are editable, so each pair is
 * changed through its first row. populate rebuilds all rows from parallel arrays, and getValues
 * reads the check states back in row order.
 */
package com.branorio.pdnaex.hwpanel.digital;

import com.branorio.pdnaex.hwpanel.DeviceLayerChannelTableModel;
import com.branorio.ui.CheckBoxCellEditorAndRenderer;

import java.util.Vector;

import javax.swing.JTable;

public class DIOL_OutputValuesTableModel extends DeviceLayerChannelTableModel
{
    public static final int VALUE_COL = 2;
    private boolean mAreValuesEditable = true;
    private boolean mAreChannelsPaired = false;
    public DIOL_OutputValuesTableModel(int maxNameLength){
        this(maxNameLength,false);
    }
    public DIOL_OutputValuesTableModel(int maxNameLength,boolean areChannelsPaired){
        super(maxNameLength);

        this.mAreChannelsPaired = areChannelsPaired;

        addColumn("Value");
    }

    /**
     * Columns before VALUE_COL follow the base class rule, Value follows the flags below, and any
     * later column is read-only.
     */
    public boolean isCellEditable(int row, int column){
        if (column < VALUE_COL){
            return super.isCellEditable(row,column);
        } else {
            if (column == VALUE_COL) {
                if (this.mAreChannelsPaired){
                    // With pairing on, rows 0 and 2 can be edited and rows 1 and 3 cannot, and
                    // setValuesEditable(false) locks all of them.
                    return (mAreValuesEditable && (row % 2 == 0));
                } else {
                    return mAreValuesEditable;
                }
            } else {
                return false;
            }
        }
    }

    public void setupTable(JTable table){
        super.setupTable(table);
        table.getColumnModel().getColumn(VALUE_COL).setPreferredWidth(50);
        table.getColumnModel().getColumn(VALUE_COL).setCellEditor(new CheckBoxCellEditorAndRenderer());
        table.getColumnModel().getColumn(VALUE_COL).setCellRenderer(new CheckBoxCellEditorAndRenderer());
    }

    public void setValuesEditable(boolean editable){
        this.mAreValuesEditable = editable;
    }

    public void addChannelRow(String label,String channelName,boolean value){
        Vector row = new Vector();
        row.add(label);
        row.add(channelName);
        // The value is stored as a Boolean because getChannelSettings casts the cell back to
        // Boolean.
        row.add(Boolean.valueOf(value));
        addRow(row);
    }
    public void addChannelRow(String channelName,boolean value){
        // The default label is "DOut" plus the row count before insertion, so rows read DOut0,
        // DOut1 and so on.
        addChannelRow("DOut" + getRowCount(),channelName,value);
    }

    public void populate(String[] labels,String[] channelNames, boolean[] values){
        removeAllRows();
        // The loop length comes from channelNames, so labels and values must be at least as long,
        // or an ArrayIndexOutOfBoundsException is thrown.
        for(int i=0;i<channelNames.length;i++){
            addChannelRow(labels[i],channelNames[i],values[i]);
        }
    }
    public void populate(String[] channelNames, boolean[] values){
        removeAllRows();
        for(int i=0;i<channelNames.length;i++){
            addChannelRow(channelNames[i],values[i]);
        }
    }
    public boolean getChannelSettings(int rowIndex){
        // A null cell would throw when unboxed, and a cell of another type throws
        // ClassCastException.
        return ((Boolean)getValueAt(rowIndex,VALUE_COL)).booleanValue();
    }

    public boolean[] getValues(){
        boolean[] values = new boolean[getRowCount()];
        for(int i=0;i<values.length;i++){
            values[i] = getChannelSettings(i);
        }
        return values;
    }
}
