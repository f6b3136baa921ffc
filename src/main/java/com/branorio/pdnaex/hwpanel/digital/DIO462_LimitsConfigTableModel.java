/*
 * Edits each channel's under- and over-range limits and the ADC subchannel they apply to, one
 * DIO462_RangeLimit per row. Limits are kept in the table as three-decimal strings: addChannelRow
 * and setDoubleCellValue format them, getDoubleCellValue parses them back, and getChannelSettings
 * and getValues rebuild limit objects from that text. After an edit, enforceValueConsistency
 * re-normalizes the text and clamps both limits into the chosen subchannel's minimum and maximum.
 * When _vertShown is set, voltage subchannels are left out of the editor's choices.
 */
package com.branorio.pdnaex.hwpanel.digital;

import com.branorio.daqlib.ChannelValueType;
import com.branorio.pdnaex.hwmodel.digital.DIO462_AdcSubchannel;
import com.branorio.pdnaex.hwmodel.digital.DIO462_RangeLimit;
import com.branorio.pdnaex.hwpanel.DeviceLayerChannelTableModel;
import com.branorio.ui.CustomStyledCellRenderer;
import com.branorio.ui.GuiUtils;

import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DIO462_LimitsConfigTableModel extends DeviceLayerChannelTableModel {
    private static final int UNDER_RANGE_COL = 2;
    private static final int OVER_RANGE_COL = 3;
    private static final int ADC_SUBCHANNEL_COL = 4;

    /**
     * One shared three-decimal format, used for both initial rows and rewritten edits, so every
     * limit cell holds text in the same layout.
     */
    private static NumberFormat sRangeValueFormat = GuiUtils.makeDecimalNumberFormat(3, 3);

    private boolean mAreValuesEditable = true;
    /**
     * Read only in setupTable, where it decides which subchannels the combo box offers.
     */
    private boolean mHideVoltageSubchs;
    
    public DIO462_LimitsConfigTableModel(int _numChannels, boolean _vertShown) {
        super(_numChannels);
        
        mHideVoltageSubchs = _vertShown;

        addColumn("Under-range");
        addColumn("Over-range");
        addColumn("ADC Subchannel");
    }
    
    @Override
    public boolean isCellEditable(int _rowVal, int _colVal) {
        if (_colVal < UNDER_RANGE_COL) // channel name and description columns are handled by the base class
            return super.isCellEditable(_rowVal, _colVal);

        // Both limit columns and the subchannel column follow this one flag, with no per-row
        // rules.
        return mAreValuesEditable;
    }

    public void setValuesEditable(boolean _areValuesEditable) {
        mAreValuesEditable = _areValuesEditable;
    }

    @Override
    public void setupTable(JTable _table) {
        super.setupTable(_table);
        
        _table.getColumnModel().getColumn(UNDER_RANGE_COL).setPreferredWidth(80);
        _table.getColumnModel().getColumn(OVER_RANGE_COL).setPreferredWidth(80);
        _table.getColumnModel().getColumn(ADC_SUBCHANNEL_COL).setPreferredWidth(120);
        
        // Display limit values as right-aligned in their columns
        CustomStyledCellRenderer rend = new CustomStyledCellRenderer();
        // One renderer instance serves both limit columns.
        rend.setCustomAlignment(SwingConstants.TRAILING);
        _table.getColumnModel().getColumn(UNDER_RANGE_COL).setCellRenderer(rend);
        _table.getColumnModel().getColumn(OVER_RANGE_COL).setCellRenderer(rend);
        
        // Edit those values using text boxes
        JTextField textField = new JTextField();
        textField.setHorizontalAlignment(SwingConstants.TRAILING);
        // One text-field editor is shared by both limit columns.
        DefaultCellEditor rangeValueTextFieldEditor = new DefaultCellEditor(textField);
        _table.getColumnModel().getColumn(UNDER_RANGE_COL).setCellEditor(rangeValueTextFieldEditor);
        _table.getColumnModel().getColumn(OVER_RANGE_COL).setCellEditor(rangeValueTextFieldEditor);
        
        // ADC subchannel combo box
        JComboBox adcSubchCombo = new JComboBox();
        for (DIO462_AdcSubchannel ch : DIO462_AdcSubchannel.values()) {
            // Voltage subchannels are skipped only when hiding is requested; a row loaded with a
            // voltage subchannel still displays it.
            if (!mHideVoltageSubchs || ch.getType() != ChannelValueType.VOLTAGE) {
                adcSubchCombo.addItem(ch);
            }
        }
        _table.getColumnModel().getColumn(ADC_SUBCHANNEL_COL).setCellEditor(new DefaultCellEditor(adcSubchCombo));
    }
    
    private double getDoubleCellValue(int _rowVal, int _colVal) {
        // Parses the cell's toString text, so non-numeric text throws NumberFormatException, which
        // enforceValueConsistency catches.
        return Double.parseDouble(getValueAt(_rowVal, _colVal).toString());
    }
    
    private void setDoubleCellValue(int _rowVal, int _colVal, double _value) {
        // Stores formatted text rather than a Double, keeping every limit cell in the form
        // getDoubleCellValue parses.
        setValueAt(sRangeValueFormat.format(_value), _rowVal, _colVal);
    }
    
    public void addChannelRow(String _chDesc, DIO462_RangeLimit _settings) {
        Vector data = new Vector();
        data.add("DOut"+this.getRowCount()); // channel name
        data.add(_chDesc);
        data.add(sRangeValueFormat.format(_settings.getUnderLimit()));
        data.add(sRangeValueFormat.format(_settings.getOverLimit()));
        // The subchannel object itself is stored, matching the combo editor's items and the cast
        // in getChannelSettings.
        data.add(_settings.getLimitAdc());
        addRow(data);
    }
    
    public void populate(String[] _chDescs, DIO462_RangeLimit[] _chRangeLimits) {
        this.removeAllRows();

        for (int i = 0; i < _chDescs.length; ++i) {
            // _chRangeLimits must be at least as long as _chDescs, since both are indexed by the
            // same i.
            addChannelRow(_chDescs[i], _chRangeLimits[i]);
        }
    }
    
    public DIO462_RangeLimit getChannelSettings(int _rowNum) {
        return new DIO462_RangeLimit(
                getDoubleCellValue(_rowNum, UNDER_RANGE_COL),
                getDoubleCellValue(_rowNum, OVER_RANGE_COL),
                (DIO462_AdcSubchannel)getValueAt(_rowNum, ADC_SUBCHANNEL_COL));
    }
    
    public DIO462_RangeLimit[] getValues() {
        DIO462_RangeLimit[] vals = new DIO462_RangeLimit[getRowCount()];
        for (int i = 0; i < vals.length; ++i) {
            vals[i] = getChannelSettings(i);
        }
        return vals;
    }
    
    @Override
    protected void enforceValueConsistency(int _chRow, int _colNum) {
        if (_colNum == UNDER_RANGE_COL || _colNum == OVER_RANGE_COL) {
            try {
                // Make sure the value is stored in the same consistent format
                setDoubleCellValue(_chRow, _colNum, getDoubleCellValue(_chRow, _colNum));
            }
            catch (NumberFormatException nfe) {
                // Any unparseable text becomes 0.0, which the clamp below may then move into the
                // subchannel's range.
                setDoubleCellValue(_chRow, _colNum, 0.0); // fall back to 0.0 if the value isn't valid
            }
        }
        
        // If any of these values changed, clamp both limits to the subchannel's allowable range
        if (_colNum == UNDER_RANGE_COL || _colNum == OVER_RANGE_COL || _colNum == ADC_SUBCHANNEL_COL) {
            // Both limits are re-read even if only one changed, since choosing a new subchannel
            // can put either one out of range.
            double underLim = getDoubleCellValue(_chRow, UNDER_RANGE_COL);
            double overLim = getDoubleCellValue(_chRow, OVER_RANGE_COL);
            DIO462_AdcSubchannel adcSubCh = (DIO462_AdcSubchannel)getValueAt(_chRow, ADC_SUBCHANNEL_COL);

            // Each limit is clamped on its own against the subchannel bounds; with minimum 0 and
            // maximum 10, limits of -2 and 15 become 0 and 10.
            if (underLim < adcSubCh.getMinimumValue()) setDoubleCellValue(_chRow, UNDER_RANGE_COL, adcSubCh.getMinimumValue());
            if (underLim > adcSubCh.getMaximumValue()) setDoubleCellValue(_chRow, UNDER_RANGE_COL, adcSubCh.getMaximumValue());
            if (overLim < adcSubCh.getMinimumValue()) setDoubleCellValue(_chRow, OVER_RANGE_COL, adcSubCh.getMinimumValue());
            if (overLim > adcSubCh.getMaximumValue()) setDoubleCellValue(_chRow, OVER_RANGE_COL, adcSubCh.getMaximumValue());
        }
    }
}
