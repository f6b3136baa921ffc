/*
 * Builds and drives the Swing settings pane for the counter's pulse-period mode. The constructor
 * lays out a grid of editable fields and inversion checkboxes, with a nested panel of read-only
 * measurement fields below it. setConfig copies a settings object into the controls. getConfig
 * builds a new PULSEPERIOD settings object from the controls, carrying over from its argument
 * every value this pane does not edit. setInputValues turns the counts it is given into times and
 * a frequency, using the period counter value currently in its field, so that field must hold a
 * number before input values arrive.
 */
package com.branorio.pdnaex.hwpanel.countertimer;

import com.branorio.pdnaex.hwmodel.countertimer.CTL_CounterInputValues;
import com.branorio.pdnaex.hwmodel.countertimer.CTL_CounterSettings;
import com.branorio.pdnaex.hwmodel.countertimer.CTL_Mode;
import com.branorio.ui.GuiUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Grid of four columns (label, field, unit, checkbox) over three rows, plus a fourth row holding
 * the measurement panel across the full width.
 */
public class CTL_PulsePeriodModePane extends CTL_ModePaneBase
{
    /**
     * The mTextLabels initializer runs before this body, so buildUI can add labels to the list.
     */
    public CTL_PulsePeriodModePane()
    {
        buildUI();
    }
    
    /**
     * Only the editable controls are loaded; the read-only measurement fields keep whatever
     * setInputValues last wrote. Calling setValue on a formatted field fires its "value" property
     * change to this pane when the value changes.
     */
    @Override
    public void setConfig(CTL_CounterSettings settings)
    {
        mMinGateField.setValue(settings.getMinGateWidth());
        mMinClockField.setValue(settings.getMinClockWidth());
        mPeriodCounterField.setValue(settings.getPeriodCounter());
        mInputPreinvCheck.setSelected(settings.getInputPreInvert());
        mGatePreinvCheck.setSelected(settings.getGatePreInvert());
        mOutputPostinvCheck.setSelected(settings.getOutputPostInvert());
    }
    
    /**
     * Mode, gate width, clock width, period counter and the three inversion flags come from this
     * pane. Prescaler, output frequency, duty cycle and external clock are copied unchanged from
     * the given settings, so switching modes does not lose them.
     */
    @Override
    public CTL_CounterSettings getConfig(CTL_CounterSettings settings)
    {
        return new CTL_CounterSettings(
            CTL_Mode.PULSEPERIOD,
            ((Number)mMinGateField.getValue()).floatValue(),
            ((Number)mMinClockField.getValue()).floatValue(),
            settings.getPrescalerValue(),
            settings.getOutputFreq(),
            ((Number)mPeriodCounterField.getValue()).longValue(),
            settings.getDutyCycle(),
            mInputPreinvCheck.isSelected(),
            mGatePreinvCheck.isSelected(),
            mOutputPostinvCheck.isSelected(),
            settings.getExternClock());
    }
    
    /**
     * A null argument blanks all three measurement fields instead of showing zeros.
     */
    @Override
    public void setInputValues(CTL_CounterInputValues inputValues)
    {
        if (inputValues != null) {
            // The results start at zero so that a non-positive tCycle or period still prints
            // "0.0". Worked example: with a period counter of 0, tCycle is 6.6E7; a high count of
            // 66 gives 66 / 6.6E7 * 1E9 = 1000 and a low count of 66 also gives 1000, so the
            // period is 2000 and the frequency is 1E09 / 2000 = 500000.
            float crh = 0, crl = 0;
            float freq = 0;
            //66 MHz internal clock rate
            float tCycle = 6.6E07f * (((Number)mPeriodCounterField.getValue()).floatValue() + 1);
            // A period counter of -1 makes tCycle zero, which would divide by zero below, so the
            // guard leaves crh, crl and freq at 0.
            if (tCycle > 0) {
                //times are in nsec
                crh = (inputValues.getCrh() / tCycle) * 1E09f;
                crl = (inputValues.getCrl() / tCycle) * 1E09f;
                // The period is the high time plus the low time, and it must be positive before it
                // is inverted into a frequency.
                float tPeriod = crh + crl;
                if (tPeriod > 0)
                    freq = 1E09f / tPeriod;
            }
            mCaptureHighField.setText(Float.toString(crh));
            mCaptureLowField.setText(Float.toString(crl));
            mFrequencyField.setText(Float.toString(freq));
        } else {
            // Blank text here separates "no data" from a measured zero.
            mCaptureHighField.setText("");
            mCaptureLowField.setText("");
            mFrequencyField.setText("");
        }
    }
    
    /**
     * The three measurement fields are not touched because they are never editable.
     */
    @Override
    public void enableControls(boolean enable)
    {
        mMinGateField.setEnabled(enable);
        mMinClockField.setEnabled(enable);
        mPeriodCounterField.setEnabled(enable);
        mInputPreinvCheck.setEnabled(enable);
        mGatePreinvCheck.setEnabled(enable);
        mOutputPostinvCheck.setEnabled(enable);
    }
    
    /**
     * Covers every label built in buildUI and in makeInputDataPanel, including the unit labels.
     */
    @Override
    public void enableLabels(boolean enable)
    {
        for (int ii = 0; ii < mTextLabels.size(); ++ii) {
            mTextLabels.get(ii).setEnabled(enable);
        }
    }
    
    /**
     * Each control is placed by hand with a fresh GridBagConstraints, using row/col counters. Rows
     * after the first get a top inset of 4, fields get a left inset of 6, and checkboxes get a
     * left inset of 12.
     */
    private void buildUI()
    {
        int row, col;
        
        setLayout(new GridBagLayout());

        row = 0;
        col = 0;
        JLabel label = new JLabel("Min. Gate Pulse Width:", SwingConstants.TRAILING);
        mTextLabels.add(label);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = col;    col++;
        constraints.gridy = row;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        add(label, constraints);
        
        // The "value" listener lets this pane react once an edit has been committed and parsed,
        // not on every keystroke.
        mMinGateField = new JFormattedTextField(sFloatFormatter);
        mMinGateField.setColumns(6);
        mMinGateField.setHorizontalAlignment(SwingConstants.TRAILING);
        mMinGateField.addPropertyChangeListener("value", this);
        GuiUtils.selectContentsOnFocus(mMinGateField);
        constraints = new GridBagConstraints();
        constraints.gridx = col;    col++;
        constraints.gridy = row;
        constraints.insets = new Insets(0, 6, 0, 0);
        add(mMinGateField, constraints);

        label =  new JLabel("\u03BCsec.");
        label.setFont(GuiUtils.SETTING_VALUE_FONT);
        mTextLabels.add(label);
        constraints = new GridBagConstraints();
        constraints.gridx = col;    col++;
        constraints.gridy = row;
        constraints.insets = new Insets(0, 6, 0, 0);
        add(label, constraints);
        
        // Checkbox changes reach this pane through its ItemListener.
        mInputPreinvCheck = new JCheckBox("Input Pre-inversion");
        GuiUtils.adjustToggleButtonInsets(mInputPreinvCheck);
        mInputPreinvCheck.addItemListener(this);
        constraints = new GridBagConstraints();
        constraints.gridx = col;
        constraints.gridy = row;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 12, 0, 0);
        add(mInputPreinvCheck, constraints);

        // The second row reuses the column pattern of the first, so the fields and checkboxes line
        // up vertically.
        row++;
        col = 0;
        label = new JLabel("Min. Clock Pulse Width:", SwingConstants.TRAILING);
        mTextLabels.add(label);
        constraints = new GridBagConstraints();
        constraints.gridx = col;    col++;
        constraints.gridy = row;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, 0, 0, 0);
        add(label, constraints);
        
        mMinClockField = new JFormattedTextField(sFloatFormatter);
        mMinClockField.setColumns(6);
        mMinClockField.setHorizontalAlignment(SwingConstants.TRAILING);
        mMinClockField.addPropertyChangeListener("value", this);
        GuiUtils.selectContentsOnFocus(mMinClockField);
        constraints = new GridBagConstraints();
        constraints.gridx = col;    col++;
        constraints.gridy = row;
        constraints.insets = new Insets(4, 6, 0, 0);
        add(mMinClockField, constraints);

        label =  new JLabel("\u03BCsec.");
        label.setFont(GuiUtils.SETTING_VALUE_FONT);
        mTextLabels.add(label);
        constraints = new GridBagConstraints();
        constraints.gridx = col;    col++;
        constraints.gridy = row;
        constraints.insets = new Insets(4, 6, 0, 0);
        add(label, constraints);
        
        mGatePreinvCheck = new JCheckBox("Gate Pre-inversion");
        GuiUtils.adjustToggleButtonInsets(mGatePreinvCheck);
        mGatePreinvCheck.addItemListener(this);
        constraints = new GridBagConstraints();
        constraints.gridx = col;    col++;
        constraints.gridy = row;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, 12, 0, 0);
        add(mGatePreinvCheck, constraints);

        row++;
        col = 0;
        label = new JLabel("Period Counter:", SwingConstants.TRAILING);
        mTextLabels.add(label);
        constraints = new GridBagConstraints();
        constraints.gridx = col;    col++;
        constraints.gridy = row;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, 0, 0, 0);
        add(label, constraints);
        
        // The long formatter makes the field value a Number that getConfig reads with longValue
        // and setInputValues reads with floatValue.
        mPeriodCounterField = new JFormattedTextField(sLongFormatter);
        mPeriodCounterField.setColumns(6);
        mPeriodCounterField.setHorizontalAlignment(SwingConstants.TRAILING);
        mPeriodCounterField.addPropertyChangeListener("value", this);
        GuiUtils.selectContentsOnFocus(mPeriodCounterField);
        constraints = new GridBagConstraints();
        constraints.gridx = col;    col++;
        constraints.gridy = row;
        constraints.insets = new Insets(4, 6, 0, 0);
        add(mPeriodCounterField, constraints);

        //skip the unit column
        col++;
        
        
        // The period counter row has no unit label, so col was advanced past column 2 to keep this
        // checkbox in column 3 with the other two.
        mOutputPostinvCheck = new JCheckBox("Output Post-inversion");
        GuiUtils.adjustToggleButtonInsets(mOutputPostinvCheck);
        mOutputPostinvCheck.addItemListener(this);
        constraints = new GridBagConstraints();
        constraints.gridx = col;
        constraints.gridy = row;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, 12, 0, 0);
        add(mOutputPostinvCheck, constraints);

        // REMAINDER makes the measurement panel span all four columns of the outer grid.
        row++;
        col = 0;
        JPanel panel = makeInputDataPanel();
        constraints = new GridBagConstraints();
        constraints.gridx = col;
        constraints.gridy = row;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(12, 0, 0, 0);
        add(panel, constraints);
    }
    
    /**
     * A separate GridBagLayout keeps these columns independent of the outer grid's widths. Row 0
     * holds the high value, Frequency and Hz; row 1 holds only the low value.
     */
    private JPanel makeInputDataPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        int row = 0, col = 0;
        JLabel label = new JLabel("Positive Count/Period:", SwingConstants.TRAILING);
        mTextLabels.add(label);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = col;    col++;
        constraints.gridy = row;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(label, constraints);
        
        // Read-only; only setInputValues writes this field, with the high time computed there.
        mCaptureHighField = new JTextField(8);
        mCaptureHighField.setEditable(false);
        mCaptureHighField.setHorizontalAlignment(SwingConstants.TRAILING);
        constraints = new GridBagConstraints();
        constraints.gridx = col;    col++;
        constraints.gridy = row;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 6, 0, 0);
        panel.add(mCaptureHighField, constraints);
        
        label = new JLabel("Frequency:");
        mTextLabels.add(label);
        constraints = new GridBagConstraints();
        constraints.gridx = col;    col++;
        constraints.gridy = row;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 12, 0, 0);
        panel.add(label, constraints);

        // Holds 1E09 divided by the summed high and low times, or 0 when that sum is not positive.
        mFrequencyField = new JTextField(6);
        mFrequencyField.setEditable(false);
        mFrequencyField.setHorizontalAlignment(SwingConstants.TRAILING);
        constraints = new GridBagConstraints();
        constraints.gridx = col;    col++;
        constraints.gridy = row;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 6, 0, 0);
        panel.add(mFrequencyField, constraints);

        label =  new JLabel("Hz");
        label.setFont(GuiUtils.SETTING_VALUE_FONT);
        mTextLabels.add(label);
        constraints = new GridBagConstraints();
        constraints.gridx = col;    col++;
        constraints.gridy = row;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 6, 0, 0);
        panel.add(label, constraints);

        row++;
        col = 0;
        label = new JLabel("Negative Count/Period:", SwingConstants.TRAILING);
        mTextLabels.add(label);
        constraints = new GridBagConstraints();
        constraints.gridx = col;    col++;
        constraints.gridy = row;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, 0, 0, 0);
        panel.add(label, constraints);
        
        // Read-only; only setInputValues writes this field, with the low time computed there.
        mCaptureLowField = new JTextField(8);
        mCaptureLowField.setEditable(false);
        mCaptureLowField.setHorizontalAlignment(SwingConstants.TRAILING);
        constraints = new GridBagConstraints();
        constraints.gridx = col;    col++;
        constraints.gridy = row;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(4, 6, 0, 0);
        panel.add(mCaptureLowField, constraints);
        
        return panel;
    }

    
    /**
     * These six are the controls that setConfig, getConfig and enableControls read or write.
     */
    private JFormattedTextField mMinGateField;
    private JFormattedTextField mMinClockField;
    private JFormattedTextField mPeriodCounterField;
    private JCheckBox mInputPreinvCheck;
    private JCheckBox mGatePreinvCheck;
    private JCheckBox mOutputPostinvCheck;
    
    /**
     * Display-only outputs filled by setInputValues.
     */
    private JTextField mCaptureHighField;
    private JTextField mCaptureLowField;
    private JTextField mFrequencyField;
    
    /**
     * Every descriptive and unit label is collected here so enableLabels can grey them all out
     * together.
     */
    private List<JLabel>    mTextLabels = new ArrayList<JLabel>();
}
