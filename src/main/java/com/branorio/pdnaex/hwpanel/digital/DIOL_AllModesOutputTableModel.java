/*
 * Shows three boolean settings per output channel as check boxes: the live output, the value at
 * initialization and the value at shutdown. Editing is gated by two independent flags, one for the
 * live column and one for the initialization and shutdown columns. When channels are paired, only
 * even-numbered rows can be edited. Rows are filled through populate or addChannelRow and read
 * back column by column, either one row at a time or as arrays covering every row.
 */
package com.branorio.pdnaex.hwpanel.digital;

import com.branorio.pdnaex.hwpanel.DeviceLayerChannelTableModel;
import com.branorio.ui.CheckBoxCellEditorAndRenderer;

import java.util.Vector;

import javax.swing.JTable;

public class DIOL_AllModesOutputTableModel extends DeviceLayerChannelTableModel {
    public static final int IMMEDIATE_COL = 2;
    public static final int INITIAL_COL = 3;
    public static final int SHUTDOWN_COL = 4;

    private boolean mAreImmediateValuesEditable = true;
    private boolean mAreInitSdValuesEditable = true;
    /**
     * When true, odd rows are locked in every value column, leaving rows 0, 2, 4 and so on as the
     * editable ones.
     */
    private boolean mAreChannelsPaired = false;

    public DIOL_AllModesOutputTableModel(int _numChannels) {
        // Defaults to unpaired channels, so every row is editable, subject only to the two flags.
        this(_numChannels, false);
    }
    
    public DIOL_AllModesOutputTableModel(int _numChannels, boolean _areChannelsPaired) {
        super(_numChannels);
        
        mAreChannelsPaired = _areChannelsPaired;

        addColumn("Output");
        addColumn("Initialization");
        addColumn("Shutdown");
    }

    @Override
    public boolean isCellEditable(int _rowVal, int _colVal) {
        if (_colVal < IMMEDIATE_COL) // channel name and description columns are handled by the base class
            return super.isCellEditable(_rowVal, _colVal);

        // Row 0 counts as even, so in paired mode rows 0 and 2 are editable and rows 1 and 3 are
        // not.
        boolean isEven = _rowVal%2 == 0;
        
        if (_colVal == IMMEDIATE_COL) {
            boolean immCoedit = !mAreChannelsPaired || isEven;
            return mAreImmediateValuesEditable && immCoedit;
        }
        
        // Reached for INITIAL_COL, SHUTDOWN_COL and any later column.
        boolean isEdit = !mAreChannelsPaired || isEven;
        return mAreInitSdValuesEditable && isEdit;
    }
    
    @Override
    public void setupTable(JTable _table) {
        super.setupTable(_table);
        
        _table.getColumnModel().getColumn(IMMEDIATE_COL).setPreferredWidth(80);
        _table.getColumnModel().getColumn(INITIAL_COL).setPreferredWidth(80);
        _table.getColumnModel().getColumn(SHUTDOWN_COL).setPreferredWidth(80);
        
        // Separate editor and renderer instances, each shared across all three value columns.
        CheckBoxCellEditorAndRenderer editorAndRend = new CheckBoxCellEditorAndRenderer();
        CheckBoxCellEditorAndRenderer chkBoxRend = new CheckBoxCellEditorAndRenderer();
        
        _table.getColumnModel().getColumn(IMMEDIATE_COL).setCellEditor(editorAndRend);
        _table.getColumnModel().getColumn(IMMEDIATE_COL).setCellRenderer(chkBoxRend);
        
        _table.getColumnModel().getColumn(INITIAL_COL).setCellEditor(editorAndRend);
        _table.getColumnModel().getColumn(INITIAL_COL).setCellRenderer(chkBoxRend);
        
        _table.getColumnModel().getColumn(SHUTDOWN_COL).setCellEditor(editorAndRend);
        _table.getColumnModel().getColumn(SHUTDOWN_COL).setCellRenderer(chkBoxRend);
    }

    public void setImmediateValuesEditable(boolean _areImmediateValuesEditable) {
        mAreImmediateValuesEditable = _areImmediateValuesEditable;
    }
    
    public void setInitSdValuesEditable(boolean _areInitSdValuesEditable) {
        mAreInitSdValuesEditable = _areInitSdValuesEditable;
    }
    
    public void addChannelRow(String _chName, String _chDesc, boolean _immediate, boolean _init, boolean _shutdown) {
        Vector data = new Vector();
        data.add(_chName);
        data.add(_chDesc);
        data.add(Boolean.valueOf(_immediate));
        data.add(Boolean.valueOf(_init));
        data.add(Boolean.valueOf(_shutdown));
        addRow(data);
    }
    
    public void addChannelRow(String _chDesc, boolean _immediate, boolean _init, boolean _shutdown) {
        // The name comes from the row count before the add, so the fourth row added becomes DOut3
        // whatever its description.
        addChannelRow("DOut"+this.getRowCount(), _chDesc, _immediate, _init, _shutdown);
    }
    
    public void populate(String[] _chNames, String[] _chDescs, boolean[] _immediates, boolean[] _inits, boolean[] _shutdowns) {
        this.removeAllRows();

        // The loop bound is the descriptions array, so every other array must be at least that
        // long.
        for (int i = 0; i < _chDescs.length; ++i) {
            addChannelRow(_chNames[i], _chDescs[i], _immediates[i], _inits[i], _shutdowns[i]);
        }
    }
    
    public void populate(String[] _chDescs, boolean[] _immediates, boolean[] _inits, boolean[] _shutdowns) {
        this.removeAllRows();
        
        for (int i = 0; i < _chDescs.length; ++i) {
            addChannelRow(_chDescs[i], _immediates[i], _inits[i], _shutdowns[i]);
        }
    }
    
    public boolean getChannelImmediateValue(int _rowNum) {
        // The cast unboxes a Boolean, so a cell holding null or a non-Boolean value throws.
        return (Boolean)getValueAt(_rowNum, IMMEDIATE_COL);
    }
    
    public boolean getChannelInitValue(int _rowNum) {
        return (Boolean)getValueAt(_rowNum, INITIAL_COL);
    }
    
    public boolean getChannelShutdownValue(int _rowNum) {
        return (Boolean)getValueAt(_rowNum, SHUTDOWN_COL);
    }
    
    public boolean[] getImmediateValues() {
        // Each array is sized to the current row count and indexed by row, so entry i is row i.
        boolean[] vals = new boolean[getRowCount()];
        for (int i = 0; i < vals.length; ++i) {
            vals[i] = getChannelImmediateValue(i);
        }
        return vals;
    }
    
    public boolean[] getInitValues() {
        boolean[] vals = new boolean[getRowCount()];
        for (int i = 0; i < vals.length; ++i) {
            vals[i] = getChannelInitValue(i);
        }
        return vals;
    }
    
    public boolean[] getShutdownValues() {
        boolean[] vals = new boolean[getRowCount()];
        for (int i = 0; i < vals.length; ++i) {
            vals[i] = getChannelShutdownValue(i);
        }
        return vals;
    }
}
