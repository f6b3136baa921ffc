/*
 * Backs a table of analog output channels whose third column shows a float value through slider
 * cells. Rows get a stream ID, a label and a value; setupTable installs the sliders and sizes rows
 * to the renderer, and setSliderMinAndMax keeps renderer and editor on one range.
 */
package com.branorio.pdnaex.hwpanel.analog;

import com.branorio.pdnaex.hwpanel.DeviceLayerChannelTableModel;
import com.branorio.ui.ScaledSliderCellEditorAndRenderer;

import java.util.Vector;

import javax.swing.JTable;

public class AOL_ValuesTableModel extends DeviceLayerChannelTableModel
{
    public static final int VALUE_COL=2;
    
    private boolean mAreValuesEditable = true;
    
    /**
     * Separate instances draw and edit, so both must be given the same range.
     */
    private ScaledSliderCellEditorAndRenderer mValueRenderer, mValueEditor;
    
    public AOL_ValuesTableModel(int deviceLayer, String columnLabel)
    {
        super(deviceLayer);
        
        addColumn(columnLabel);
        
        mValueRenderer = new ScaledSliderCellEditorAndRenderer();
        mValueEditor = new ScaledSliderCellEditorAndRenderer();
    }
    
    public AOL_ValuesTableModel(int deviceLayer)
    {
        this(deviceLayer, "Value");
    }
    
    @Override
    public boolean isCellEditable(int row, int column)
    {
        // Columns 0 and 1 follow the base class rule; the value column follows setValuesEditable.
        if (column < VALUE_COL)// stream config cols before value col
            return super.isCellEditable(row, column);
     
        return mAreValuesEditable;
    }

    @Override
    public void setupTable(JTable theTable)
    {
        super.setupTable(theTable);
        
        theTable.getColumnModel().getColumn(VALUE_COL).setPreferredWidth(200);
        theTable.getColumnModel().getColumn(VALUE_COL).setCellRenderer(mValueRenderer);
        theTable.getColumnModel().getColumn(VALUE_COL).setCellEditor(mValueEditor);
        
        theTable.setRowHeight(mValueRenderer.getPreferredHeight());
    }

    public void setValuesEditable(boolean isEditable)
    {
        mAreValuesEditable = isEditable;
    }
    
    public void setSliderMinAndMax(float minimum, float maximum)
    {
        mValueRenderer.setRange(minimum, maximum);
        mValueEditor.setRange(minimum, maximum);
    }
    
    public void addChannelRow(String streamID, String channelLabel, float value)
    {
        Vector<Object> rowVector = new Vector<Object>();
        rowVector.add(streamID);
        rowVector.add(channelLabel);
        
        rowVector.add(value);
        
        addRow(rowVector);
    }
    
    public void addChannelRow(String channelLabel, float value)
    {
        // The row count before the add is the new row's index, e.g. the third row gets "AOut2".
        addChannelRow("AOut"+getRowCount(), channelLabel, value);
    }
    
    public float getChannelRelativeValue(int row)
    {
        // The cast needs the cell to still hold a Float; any other type throws ClassCastException.
        return (Float)getValueAt(row, VALUE_COL);
    }
}
