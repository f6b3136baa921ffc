/*
 * Shows read-only measurements per channel in five value columns, one per ADC subchannel as given
 * by DIO462_AdcSubchannel.instanceFromAdcNum. Values arrive as flat double arrays, five entries
 * per channel in channel order, and are stored as three-decimal strings. populate builds the rows;
 * populateValues and clearInputValues then rewrite only the value cells.
 */
package com.branorio.pdnaex.hwpanel.digital;

import com.branorio.daqlib.ChannelValueType;
import com.branorio.pdnaex.hwmodel.digital.DIO462_AdcSubchannel;
import com.branorio.pdnaex.hwpanel.DeviceLayerChannelTableModel;
import com.branorio.ui.CustomStyledCellRenderer;
import com.branorio.ui.GuiUtils;

import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingConstants;

public class DIO462_AdcInputTableModel extends DeviceLayerChannelTableModel {
    /**
     * Fixed at three decimal places and shared by every instance.
     */
    private static NumberFormat sValueFormat = GuiUtils.makeDecimalNumberFormat(3, 3);

    public static final int VALUE_COL_COUNT = 5;
    
    // Value columns to hide (voltage subchannels when requested)
    private boolean[] mHideColumn = new boolean[VALUE_COL_COUNT];
    
    public DIO462_AdcInputTableModel(int _numChannels, boolean _vertShown) {
        super(_numChannels);
        
        DIO462_AdcSubchannel subch;
        for (int i = 0; i < VALUE_COL_COUNT; ++i) {
            subch = DIO462_AdcSubchannel.instanceFromAdcNum(i);
            addColumn(subch.getShortDescription()+" ("+subch.getUnits()+")");
            
            boolean forVoltage = subch.getType() == ChannelValueType.VOLTAGE;
            // A column is hidden only when _vertShown is set and its subchannel measures voltage.
            mHideColumn[i] = _vertShown && forVoltage;
        }
    }

    @Override
    public boolean isCellEditable(int _rowVal, int _colVal) {
        if (_colVal < 2) // channel name and description columns are handled by the base class
            return super.isCellEditable(_rowVal, _colVal);

        // Every value column is read-only in every row.
        return false;
    }
    
    @Override
    public void setupTable(JTable _table) {
        super.setupTable(_table);
        
        for (int i = 0; i < VALUE_COL_COUNT; ++i) {
            int colIndex = 2+i;
            // Hidden columns are not removed but shrunk to zero minimum and preferred width, so
            // the model's value columns stay at indices 2 to 6 either way.
            _table.getColumnModel().getColumn(colIndex).setMinWidth(mHideColumn[i] ? 0 : 10);
            _table.getColumnModel().getColumn(colIndex).setPreferredWidth(mHideColumn[i] ? 0 : 70);
            CustomStyledCellRenderer rend = new CustomStyledCellRenderer();
            rend.setCustomAlignment(SwingConstants.TRAILING);
            _table.getColumnModel().getColumn(colIndex).setCellRenderer(rend);
        }
    }

    public void addChannelRow(String _chDesc, String[] _chValues) {
        Vector data = new Vector();
        // The channel name comes from the row count before the add, so rows must arrive in channel
        // order.
        data.add("DOut"+this.getRowCount()); // channel name
        data.add(_chDesc);
        for (int i = 0; i < VALUE_COL_COUNT; ++i) {
            // Needs at least VALUE_COL_COUNT entries; any extra entries are ignored.
            data.add(_chValues[i]);
        }
        addRow(data);
    }
    
    public void addChannelRow(String _chDesc, double[] _chValues) {
        String[] strs = new String[VALUE_COL_COUNT];
        for (int i = 0; i < strs.length; ++i) {
            strs[i] = sValueFormat.format(_chValues[i]);
        }
        
        addChannelRow(_chDesc, strs);
    }
    
    public void populate(String[] _chDescs, double[] _chValues) {
        this.removeAllRows();
        
        int statTmStampsCount = VALUE_COL_COUNT;
        double[] vals; 
        for (int i = 0; i < _chDescs.length; ++i) {
            vals = new double[statTmStampsCount];
            for (int subch = 0; subch < statTmStampsCount; ++subch) {
                // Flat layout: channel i owns entries i*5 through i*5+4, so with two channels
                // _chValues[7] is channel 1's third subchannel.
                vals[subch] = _chValues[(i*statTmStampsCount)+subch];
            }
            addChannelRow(_chDescs[i], vals);
        }
    }

    public void populate(String[] _chDescs) {
        this.removeAllRows();
        
        int statTmStampsCount = VALUE_COL_COUNT;
        String[] vals; 
        for (int i = 0; i < _chDescs.length; ++i) {
            vals = new String[statTmStampsCount];
            for (int subch = 0; subch < statTmStampsCount; ++subch) {
                // Rows start with empty strings so channels can be listed before any readings
                // arrive.
                vals[subch] = "";
            }
            addChannelRow(_chDescs[i], vals);
        }
    }
    
    public void populateValues(double[] _chValues) {
        int statTmStampsCount = VALUE_COL_COUNT;
        for (int i = 0; i < _chValues.length; ++i) {
            // Same layout as populate: index 12 maps to row 2, column 2+2=4, so the rows must
            // already exist.
            int rowNum = i/statTmStampsCount;
            int colNum = 2+(i % statTmStampsCount);
            setValueAt(sValueFormat.format(_chValues[i]), rowNum, colNum);
        }
    }

    public void clearInputValues() {
        for (int i = 0; i < getRowCount(); ++i) {
            for (int adcNum = 0; adcNum < VALUE_COL_COUNT; ++adcNum) {
                // Blanks the value cells but keeps the rows, names and descriptions.
                setValueAt("", i, 2+adcNum);
            }
        }
    }
}
