/*
 * Builds and drives the Swing settings pane for the counter's PWM mode, with editable duty cycle
 * and output frequency fields and an output inversion checkbox. setConfig loads the controls from
 * a settings object and then recomputes a label showing the frequency the 66 MHz clock can
 * actually produce. getConfig returns a new PWM settings object that takes frequency, duty cycle
 * and output inversion from the controls and copies every other value from its argument. This mode
 * ignores measured input values.
 */
package com.branorio.pdnaex.hwpanel.countertimer;

import com.branorio.pdnaex.hwmodel.countertimer.CTL_CounterInputValues;
import com.branorio.pdnaex.hwmodel.countertimer.CTL_CounterSettings;
import com.branorio.pdnaex.hwmodel.countertimer.CTL_Mode;
import com.branorio.ui.GuiUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * One row for duty cycle and one for output frequency, with the actual-frequency note beside the
 * frequency's unit label.
 */
public class CTL_PwmModePane extends CTL_ModePaneBase
{
    public CTL_PwmModePane()
    {
        buildUI();
    }
    
    /**
     * updateActualFreq runs after the frequency field is set, because it reads that field's value.
     */
    @Override
    public void setConfig(CTL_CounterSettings settings)
    {
        mDutyCycleField.setValue(settings.getDutyCycle());
        mOutputFrequencyField.setValue(settings.getOutputFreq());
        mOutputPostinvCheck.setSelected(settings.getOutputPostInvert());
        
        updateActualFreq();
    }

    /**
     * Gate and clock widths, prescaler, period counter, the input and gate inversion flags and the
     * external clock all pass through from the given settings unchanged.
     */
    @Override
    public CTL_CounterSettings getConfig(CTL_CounterSettings settings)
    {
        return new CTL_CounterSettings(
            CTL_Mode.PWM,
            settings.getMinGateWidth(),
            settings.getMinClockWidth(),
            settings.getPrescalerValue(),
            ((Number)mOutputFrequencyField.getValue()).floatValue(),
            settings.getPeriodCounter(),
            ((Number)mDutyCycleField.getValue()).floatValue(),
            settings.getInputPreInvert(),
            settings.getGatePreInvert(),
            mOutputPostinvCheck.isSelected(),
            settings.getExternClock());
        
    }
    
    /**
     * PWM mode shows no measurements, so any input values are dropped.
     */
    @Override
    public void setInputValues(CTL_CounterInputValues inputValues)
    {
    }
    
    @Override
    public void enableControls(boolean enable)
    {
        mDutyCycleField.setEnabled(enable);
        mOutputFrequencyField.setEnabled(enable);
        mOutputPostinvCheck.setEnabled(enable);
    }

    /**
     * mActualFreqLabel is enabled separately because it is not in mTextLabels.
     */
    @Override
    public void enableLabels(boolean enable)
    {
        mActualFreqLabel.setEnabled(enable);
        
        for (int ii = 0; ii < mTextLabels.size(); ++ii) {
            mTextLabels.get(ii).setEnabled(enable);
        }
    }
    
    
    /**
     * Within this class only setConfig calls this, so the label reflects the frequency last
     * loaded, not later edits to the field.
     */
    private void updateActualFreq()
    {
        float actualFreq = ((Number)mOutputFrequencyField.getValue()).floatValue();
        // A zero request would divide by zero, so it is shown as 0 without rounding.
        if (actualFreq != 0) {
            //frequency reachable by an integer divider of the 66 MHz clock
            float rate = (float)(66e6 / Math.ceil(66e6f / actualFreq));
            // Rounding the divider up means the actual frequency never exceeds the request.
            // Example: 700000 Hz gives 66e6 / 700000 = 94.29, rounded up to 95, so 66e6 / 95 =
            // about 694736.84 Hz.
            actualFreq = rate;
        }
         
        // Uses sFloatFormat, which allows 0 to 2 fraction digits as built by
        // makeDecimalNumberFormat(0, 2), so the label stays short.
        mActualFreqLabel.setText("(Actual Freq. = " + sFloatFormat.format(actualFreq) + " Hz)");
    }
    
    
    /**
     * Each control is placed with its own GridBagConstraints, using row/col counters. The second
     * row has a top inset of 4, and the checkbox and actual-frequency label have a left inset of
     * 12.
     */
    private void buildUI()
    {
        int row, col;

        setLayout(new GridBagLayout());
        
        row = 0;
        col = 0;
        JLabel label = new JLabel("Duty Cycle:", SwingConstants.TRAILING);
        mTextLabels.add(label);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = col;    col++;
        constraints.gridy = row;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        add(label, constraints);
        
        // Duty cycle is parsed by the percent formatter, and getConfig reads its value as a float.
        mDutyCycleField = new JFormattedTextField(sPercentFormatter);
        mDutyCycleField.setColumns(6);
        mDutyCycleField.setHorizontalAlignment(SwingConstants.TRAILING);
        mDutyCycleField.addPropertyChangeListener("value", this);
        GuiUtils.selectContentsOnFocus(mDutyCycleField);
        constraints = new GridBagConstraints();
        constraints.gridx = col;    col++;
        constraints.gridy = row;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 6, 0, 0);
        add(mDutyCycleField, constraints);

        label = new JLabel("%");
        label.setFont(GuiUtils.SETTING_VALUE_FONT);
        mTextLabels.add(label);
        constraints = new GridBagConstraints();
        constraints.gridx = col;    col++;
        constraints.gridy = row;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 6, 0, 0);
        add(label, constraints);

        mOutputPostinvCheck = new JCheckBox("Output Post-inversion");
        GuiUtils.adjustToggleButtonInsets(mOutputPostinvCheck);
        mOutputPostinvCheck.addItemListener(this);
        constraints = new GridBagConstraints();
        constraints.gridx = col;    col++;
        constraints.gridy = row;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 12, 0, 0);
        add(mOutputPostinvCheck, constraints);

        row++;
        col = 0;
        label = new JLabel("Output Frequency:", SwingConstants.TRAILING);
        mTextLabels.add(label);
        constraints = new GridBagConstraints();
        constraints.gridx = col;    col++;
        constraints.gridy = row;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, 0, 0, 0);
        add(label, constraints);
        
        mOutputFrequencyField = new JFormattedTextField(sFloatFormatter);
        mOutputFrequencyField.setColumns(6);
        mOutputFrequencyField.setHorizontalAlignment(SwingConstants.TRAILING);
        mOutputFrequencyField.addPropertyChangeListener("value", this);
        GuiUtils.selectContentsOnFocus(mOutputFrequencyField);
        constraints = new GridBagConstraints();
        constraints.gridx = col;    col++;
        constraints.gridy = row;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, 6, 0, 0);
        add(mOutputFrequencyField, constraints);

        label = new JLabel("Hz");
        label.setFont(GuiUtils.SETTING_VALUE_FONT);
        mTextLabels.add(label);
        constraints = new GridBagConstraints();
        constraints.gridx = col;    col++;
        constraints.gridy = row;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, 6, 0, 0);
        add(label, constraints);

        // Starts as "Actual" until setConfig computes a frequency. It is left out of mTextLabels
        // and enabled by enableLabels directly.
        mActualFreqLabel = new JLabel("Actual");
        mActualFreqLabel.setFont(GuiUtils.SETTING_VALUE_FONT);
        constraints = new GridBagConstraints();
        constraints.gridx = col;    col++;
        constraints.gridy = row;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, 12, 0, 0);
        add(mActualFreqLabel, constraints);
    }

    
    /**
     * A display-only format for the actual-frequency label, separate from the formatters used by
     * the editable fields.
     */
    private static NumberFormat     sFloatFormat = GuiUtils.makeDecimalNumberFormat(0, 2);
    
    private JFormattedTextField mDutyCycleField;
    private JFormattedTextField mOutputFrequencyField;
    private JCheckBox           mOutputPostinvCheck;
    
    private JLabel mActualFreqLabel;
    
    private List<JLabel>    mTextLabels = new ArrayList<JLabel>();
}
