/*
 * Table model for a list of digital input channels, adding a read-only Value column after the
 * columns that DeviceLayerChannelTableModel provides. Rows are labelled "DIn" plus their row
 * index. Values are stored as strings, so clearInputValues can blank them.
 */
package com.branorio.pdnaex.hwpanel.digital;

import com.branorio.pdnaex.hwpanel.DeviceLayerChannelTableModel;
import com.branorio.ui.CustomStyledCellRenderer;

import java.util.Vector;

import javax.swing.JTable;

public class DIOL_InputValuesTableModel extends DeviceLayerChannelTableModel {
    public static final int VALUE_COL = 2;
    public DIOL_InputValuesTableModel(int maxNameLength){
        super(maxNameLength);
        addColumn("Value");
    }

    public boolean isCellEditable(int row, int column){
        // Columns before VALUE_COL follow the base class rule, while Value and any later column
        // are always read-only.
        if (column < VALUE_COL){
            return super.isCellEditable(row,column);
        } else {
            return false;
        }
    }
    public void setupTable(JTable table){
        super.setupTable(table);
        table.getColumnModel().getColumn(VALUE_COL).setPreferredWidth(50);
        CustomStyledCellRenderer vcr = new CustomStyledCellRenderer();
        vcr.setCustomAlignment(0);
        table.getColumnModel().getColumn(VALUE_COL).setCellRenderer(vcr);
    }

    public void addChannelRow(String channelName,int value){
        addChannelRow(channelName,Integer.toString(value));
    }
    public void addChannelRow(String channelName,String value){
        Vector row = new Vector();
        // The label uses the row count before addRow, so successive rows read DIn0, DIn1, DIn2 in
        // insertion order.
        row.add("DIn" + getRowCount());
        row.add(channelName);
        row.add(value);
        addRow(row);
    }

    public void setInputValue(int index,int value){
        setValueAt(Integer.toString(value),index,VALUE_COL);
    }

    public void clearInputValues(){
        // Blanks every value with an empty string but keeps the rows and names.
        for(int i=0;i<getRowCount();i++){
            setValueAt("",i,VALUE_COL);
        }
    }

}
