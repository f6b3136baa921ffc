/*
 * Presents one row per PWM output channel: the base channel table's name and description columns,
 * then a mode column and duty-cycle and duration columns edited with scaled sliders. Each
 * DIO43X_ChannelPwmConfig carries one float. In PWM_MODE that float goes to the duty-cycle column,
 * and in the soft-start/stop modes it goes to the duration column, with the unused column filled
 * with 0.5. getChannelSettings reverses this routing by reading whichever column the row's mode
 * selects. Whether the two value columns can be edited depends on the row's current mode and on
 * one shared flag.
 */
package com.branorio.pdnaex.hwpanel.digital;

import com.branorio.pdnaex.hwmodel.digital.DIO43X_ChannelPwmConfig;
import com.branorio.pdnaex.hwmodel.digital.DIO43X_PwmMode;
import com.branorio.pdnaex.hwpanel.DeviceLayerChannelTableModel;
import com.branorio.ui.ScaledSliderCellEditorAndRenderer;

import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class DIO43X_PwmTableModel extends DeviceLayerChannelTableModel {
    /**
     * Column indices count on from the two base-class columns, so the first column added here
     * lands at index 2.
     */
    public static final int MODE_COL = 2;
    public static final int DUTY_CYCLE_COL = 3;
    public static final int DURATION_COL = 4;
    
    /**
     * Global switch checked by isCellEditable for every column from MODE_COL on; false locks mode,
     * duty cycle and duration in every row.
     */
    private boolean mAreValuesEditable = true;
    
    /**
     * Rendering and editing use separate instances for each column, so every range change must be
     * applied to both members of a pair.
     */
    private ScaledSliderCellEditorAndRenderer mDutyCycleRenderer;
    private ScaledSliderCellEditorAndRenderer mDutyCycleEditor;
    private ScaledSliderCellEditorAndRenderer mDurationRenderer;
    private ScaledSliderCellEditorAndRenderer mDurationEditor;
    
    public DIO43X_PwmTableModel(int _numChannels) {
        super(_numChannels);
        
        addColumn("Mode");
        addColumn("Duty Cycle (%)");
        addColumn("Duration");
        
        // All four sliders are built with the same constructor argument; only the decimal places
        // differ, two for duty cycle and none for duration.
        mDutyCycleRenderer = new ScaledSliderCellEditorAndRenderer(4);
        mDutyCycleRenderer.setDecimalPlaces(2);
        mDutyCycleEditor = new ScaledSliderCellEditorAndRenderer(4);
        mDutyCycleEditor.setDecimalPlaces(2);
        
        mDurationRenderer = new ScaledSliderCellEditorAndRenderer(4);
        mDurationRenderer.setDecimalPlaces(0);
        mDurationEditor = new ScaledSliderCellEditorAndRenderer(4);
        mDurationEditor.setDecimalPlaces(0);
    }
    
    @Override
    public boolean isCellEditable(int _rowVal, int _colVal) {
        if (_colVal < MODE_COL) // channel name and description columns are handled by the base class
            return super.isCellEditable(_rowVal, _colVal);

        // Duty cycle is editable only while the row's mode is PWM_MODE; a PWM_SOFTSTART row still
        // shows a duty-cycle value but rejects edits to it.
        if (_colVal == DUTY_CYCLE_COL)
            return mAreValuesEditable && ((DIO43X_PwmMode)getValueAt(_rowVal, MODE_COL)) == DIO43X_PwmMode.PWM_MODE;
        
        // Duration is editable only in the three soft modes, so PWM_DISABLED and PWM_MODE rows
        // lock it.
        if (_colVal == DURATION_COL) {
            DIO43X_PwmMode pwmModeVal = (DIO43X_PwmMode)getValueAt(_rowVal, MODE_COL);
            return mAreValuesEditable && 
                   (pwmModeVal == DIO43X_PwmMode.PWM_SOFTSTART ||
                    pwmModeVal == DIO43X_PwmMode.PWM_SOFTSTOP ||
                    pwmModeVal == DIO43X_PwmMode.PWM_SOFTBOTH);
        }
            
        // Reached for MODE_COL and any column past DURATION_COL, so the mode itself is editable
        // whenever the global flag allows.
        return mAreValuesEditable;
    }

    public void setValuesEditable(boolean _areValuesEditable) {
        mAreValuesEditable = _areValuesEditable;
    }
    
    @Override
    public void setupTable(JTable _table) {
        super.setupTable(_table);
        
        _table.getColumnModel().getColumn(MODE_COL).setPreferredWidth(110);
        _table.getColumnModel().getColumn(DUTY_CYCLE_COL).setPreferredWidth(160);
        _table.getColumnModel().getColumn(DURATION_COL).setPreferredWidth(160);
        
        // PWM mode combo box
        JComboBox modeCombo = new JComboBox();
        modeCombo.addItem(DIO43X_PwmMode.PWM_DISABLED);
        modeCombo.addItem(DIO43X_PwmMode.PWM_MODE);
        modeCombo.addItem(DIO43X_PwmMode.PWM_SOFTSTART);
        modeCombo.addItem(DIO43X_PwmMode.PWM_SOFTSTOP);
        modeCombo.addItem(DIO43X_PwmMode.PWM_SOFTBOTH);
        _table.getColumnModel().getColumn(MODE_COL).setCellEditor(new DefaultCellEditor(modeCombo));
        
        _table.getColumnModel().getColumn(DUTY_CYCLE_COL).setCellRenderer(mDutyCycleRenderer);
        _table.getColumnModel().getColumn(DUTY_CYCLE_COL).setCellEditor(mDutyCycleEditor);
        _table.getColumnModel().getColumn(DURATION_COL).setCellRenderer(mDurationRenderer);
        _table.getColumnModel().getColumn(DURATION_COL).setCellEditor(mDurationEditor);
        
        // Row height follows the slider renderer so each row is tall enough for the slider.
        _table.setRowHeight(mDutyCycleRenderer.getPreferredHeight());
    }
    
    //-------------------------------------------------------------------------
    // Duration is device-specific, so we provide a method to set the max value for that 
    // renderer
    public void setDurationMax(int _maxDuration) {
        // The range starts at 0, and renderer and editor are updated together so the painted and
        // edited sliders agree.
        mDurationRenderer.setRange(0, _maxDuration);
        mDurationEditor.setRange(0, _maxDuration);
    }
    
    //-------------------------------------------------------------------------
    // Duty cycle column shows the configured value only in PWM mode; otherwise 0.5
    private float dutyCycleValueFromConfig(DIO43X_ChannelPwmConfig _config) {
        // Only PWM_MODE carries a duty cycle; every other mode shows the placeholder 0.5 in this
        // column.
        switch (_config.getMode()) {
        case PWM_MODE:
            return _config.getDutyCycle();
        }
        
        return 0.5f;
    }
    
    /**
     * Mirror of dutyCycleValueFromConfig: in the soft modes the config's single float is the
     * duration and lands here, while PWM_MODE and PWM_DISABLED show 0.5.
     */
    private float durationValueFromConfig(DIO43X_ChannelPwmConfig _config) {
        switch (_config.getMode()) {
        case PWM_MODE:
        case PWM_DISABLED: return 0.5f;
        }
        
        return _config.getDutyCycle();
    }
    
    void addChannelRow(String _chDesc, DIO43X_ChannelPwmConfig _config) {
        Vector data = new Vector();
        // The channel name comes from the row count before the add, so rows must be added in
        // channel order; the third row added becomes DOut2.
        data.add("DOut"+this.getRowCount()); // channel name
        data.add(_chDesc);
        data.add(_config.getMode());
        data.add(Float.valueOf(dutyCycleValueFromConfig(_config)));
        data.add(Float.valueOf(durationValueFromConfig(_config)));
        addRow(data);
    }

    void setChannelSettings(int _rowNum, DIO43X_ChannelPwmConfig _newSettings) {
        setValueAt(_newSettings.getMode(), _rowNum, MODE_COL);
        // Primitive floats are autoboxed to Float here, matching the Float objects addChannelRow
        // stores and getChannelSettings casts.
        setValueAt(dutyCycleValueFromConfig(_newSettings), _rowNum, DUTY_CYCLE_COL);
        setValueAt(durationValueFromConfig(_newSettings), _rowNum, DURATION_COL);
    }
    
    DIO43X_ChannelPwmConfig getChannelSettings(int _rowNum) {
        DIO43X_PwmMode mode = (DIO43X_PwmMode)getValueAt(_rowNum, MODE_COL);
        // Inverse of the from-config routing: PWM_MODE reads the duty-cycle column and every other
        // mode reads the duration column. A PWM_SOFTSTOP row with duration 120.0 yields
        // (PWM_SOFTSTOP, 120.0), and a PWM_DISABLED row returns the 0.5 placeholder.
        float dutyCycle = mode == DIO43X_PwmMode.PWM_MODE 
                                ? ((Float)getValueAt(_rowNum, DUTY_CYCLE_COL)).floatValue() 
                                : ((Float)getValueAt(_rowNum, DURATION_COL)).floatValue();
        
        return new DIO43X_ChannelPwmConfig(mode, dutyCycle);
    }
}
