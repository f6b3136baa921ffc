/*
 * Swing panel that edits an IRIG_PLLConfig made of a duty cycle and a frequency, and shows the
 * frequency the PLL would actually produce for the entered value. Duty cycle is shown as a
 * percentage but stored as a fraction, so setConfig multiplies by 100 and getConfig divides back.
 * The pane listens to its own two fields and re-fires every edit to its registered
 * ChangeListeners, recomputing the actual-frequency label only when the frequency field changed.
 */
package com.branorio.pdnaex.hwpanel.countertimer;

import com.branorio.daqlib.SyncPll;
import com.branorio.pdnaex.hwmodel.countertimer.IRIG_PLLConfig;
import com.branorio.ui.DoubleFormatter;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.controlpanel.LabeledFormattedTextField;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class IRIG_PLLSynthConfigPane extends VerticalControlPanel implements ChangeListener {

    private static NumberFormat sActualFreqFormat = GuiUtils.makeDecimalNumberFormat(0, 2);

    private List<ChangeListener> mChangeListeners = new ArrayList<ChangeListener>();
    private LabeledFormattedTextField mDutyCycleField, mFrequencyField;
    private JLabel mActualFreqLabel;

    public IRIG_PLLSynthConfigPane() {
        super(0, 0);
        buildUI();
    }

    public void setConfig(IRIG_PLLConfig config) {
        // e.g. a stored duty cycle of 0.25 shows as 25 in the field.
        mDutyCycleField.setValue(config.getDutyCycle() * 100);
        mFrequencyField.setValue(config.getFrequency());
        // Called directly so the label matches the new frequency regardless of whether setValue
        // notifies listeners.
        updateActualFreq();
    }

    public IRIG_PLLConfig getConfig() {
        return new IRIG_PLLConfig(((Number) mDutyCycleField.getValue()).doubleValue() / 100,
                ((Number) mFrequencyField.getValue()).doubleValue());
    }

    private void updateActualFreq() {
        double inputF = ((Number) mFrequencyField.getValue()).doubleValue();
        // Builds a SyncPll from the requested frequency and 20000000, then shows its getPllFrq
        // result, which can differ from the value typed in.
        SyncPll pll = new SyncPll(inputF, 20000000);
        mActualFreqLabel.setText("(Actual Freq. = " + sActualFreqFormat.format(pll.getPllFrq()) + " Hz)");
    }

    public void addChangeListener(ChangeListener cl) {
        mChangeListeners.add(cl);
    }

    public void removeChangeListener(ChangeListener cl) {
        mChangeListeners.remove(cl);
    }

    private void fireChangeEvent() {
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener cl : mChangeListeners) {
            cl.stateChanged(e);
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Only frequency edits change the actual-frequency label; duty cycle edits just pass
        // through to listeners.
        if (e.getSource() == mFrequencyField) {
            updateActualFreq();
        }
        fireChangeEvent();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the two editable fields are toggled; the actual-frequency label is left as it is.
        mDutyCycleField.setEnabled(enabled);
        mFrequencyField.setEnabled(enabled);
    }

    private void buildUI() {
        mDutyCycleField = new LabeledFormattedTextField("Duty Cycle:", 5, new DoubleFormatter(0, 2, 0.01, 99.99,
                false));
        mDutyCycleField.setValueHorizontalAlignment(JTextField.TRAILING);
        // Registering this pane on both fields is how edits reach stateChanged and then the pane's
        // own listeners.
        mDutyCycleField.addChangeListener(this);
        JLabel dutyCycleUnitsLabel = new JLabel("%");
        dutyCycleUnitsLabel.setFont(GuiUtils.SETTING_VALUE_FONT);

        mFrequencyField = new LabeledFormattedTextField("Frequency:", 11, new DoubleFormatter(0, 2, 1, 10000000,
                false));
        mFrequencyField.setValueHorizontalAlignment(JTextField.TRAILING);
        mFrequencyField.addChangeListener(this);
        JLabel freqUnitsLabel = new JLabel("Hz");
        freqUnitsLabel.setFont(GuiUtils.SETTING_VALUE_FONT);
        
        mActualFreqLabel = new JLabel("Actual");
        mActualFreqLabel.setFont(GuiUtils.SETTING_VALUE_FONT);

        Box dutyCycleBox = GuiUtils.makeHorizontalBox(mDutyCycleField, 6, dutyCycleUnitsLabel);
        // The actual-frequency label sits on the frequency row, after its Hz unit.
        Box frequencyBox = GuiUtils.makeHorizontalBox(mFrequencyField, 6, freqUnitsLabel, 12, mActualFreqLabel);
        addControl(dutyCycleBox);
        addControl(frequencyBox, 0, false, true);
    }

}
