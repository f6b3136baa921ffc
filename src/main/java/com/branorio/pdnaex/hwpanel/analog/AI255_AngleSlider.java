/*
 * Provides a labeled angle control made of a slider and a units combo, and the combo switches the
 * slider between 0 to 2π radians and 0 to 360 degrees. Callers set and read the angle in radians.
 * Because the slider keeps a relative position, a change of units rescales the display without
 * changing the angle. Slider moves and unit changes each fire a change event unless mPopulating
 * marks the change as programmatic.
 */
package com.branorio.pdnaex.hwpanel.analog;

import com.branorio.ui.ValueSliderEditPanel;
import com.branorio.ui.controlpanel.LabeledControlRow;
import com.branorio.util.ClassUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AI255_AngleSlider extends LabeledControlRow implements ActionListener {
    private static final String RADIANS_STR = "Radians";
    private static final String DEGREES_STR = "Degrees";
    private static final float RADIANS_MAX = 2 * (float)Math.PI;
    private static final float DEGREES_MAX = 360;

    private ValueSliderEditPanel mAngleSlider = new ValueSliderEditPanel(150, 7, 5);

    private JComboBox mUnitsCombo;

    /**
     * True while setValue or setUnitsDegrees change the controls, so the listeners do not report
     * those changes.
     */
    private boolean mPopulating;

    public AI255_AngleSlider() {
        super("Angle:");

        mAngleSlider.setRange(0.0f, RADIANS_MAX);
        mAngleSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if(!mPopulating)
                    fireChangeEvent();
            }
        });

        mUnitsCombo = new JComboBox();
        mUnitsCombo.addItem(RADIANS_STR);
        mUnitsCombo.addItem(DEGREES_STR);
        mUnitsCombo.addActionListener(this);

        layoutUI(mAngleSlider, mUnitsCombo);
    }

    public void actionPerformed(ActionEvent e) {
        if(mPopulating) return;

        if(e.getSource() == mUnitsCombo) {
            updateSliderRange();

            fireChangeEvent();
        }
    }

    /**
     * Degrees get two decimal places and radians five, and the lower bound stays zero in both
     * cases.
     */
    private void updateSliderRange() {
        boolean isDegrees = mUnitsCombo.getSelectedItem() == DEGREES_STR;

        mAngleSlider.setRange(0.0f, isDegrees ? DEGREES_MAX : RADIANS_MAX);
        mAngleSlider.setDecimalPlaces(isDegrees ? 2 : 5);
    }

    /**
     * validateDoubleParam checks the value against 0 to 2π, and it is then turned into a relative
     * position; for example, π gives 0.5, which shows as 180 when degrees are selected.
     */
    public void setValue(float value) {
        // Expects value in radians, regardless of units in use
        ClassUtils.validateDoubleParam(value, 0, (double)RADIANS_MAX, "angle", false);

        mPopulating = true;
        mAngleSlider.setRelativeValue(value / RADIANS_MAX);
        mPopulating = false;
    }

    /**
     * The result is worked back from the relative position, so it does not depend on the units;
     * for example, 0.25 gives π/2.
     */
    public float getValue() {
        // Returns value in radians, regardless of units in use
        return mAngleSlider.getRelativeValue() * RADIANS_MAX;
    }

    public void setEditable(boolean flag) {
        mAngleSlider.setEditable(flag);
    }

    public void setEnabled(boolean flag) {
        mAngleSlider.setEnabled(flag);
        mUnitsCombo.setEnabled(flag);
    }

    public void setAllEnabled(boolean flag) {
        setEnabled(flag);
        setLabelsEnabled(flag);
    }

    /**
     * setSelectedItem fires the combo's action event at once, and mPopulating makes
     * actionPerformed skip it, so the range is updated here with no change event.
     */
    public void setUnitsDegrees(boolean flag) {
        mPopulating = true;

        mUnitsCombo.setSelectedItem(flag ? DEGREES_STR : RADIANS_STR);
        updateSliderRange();

        mPopulating = false;
    }

    /**
     * The identity test works because the combo holds the constant strings themselves.
     */
    public boolean isUnitsDegrees() {
        return mUnitsCombo.getSelectedItem() == DEGREES_STR;
    }
}
