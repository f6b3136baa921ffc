/*
 * Edits and shows the amplitude, stator voltage and angle settings for a channel whose excitation
 * comes from an external source, next to the measured amplitude and frequency of that source. Each
 * amplitude is held internally in Vpp. Fields show it in Vrms line-to-ground when the mode is a
 * resolver and line-to-line otherwise, converting with the Adv255 helpers each way. Edits arrive
 * through stateChanged, which converts them to Vpp and redraws every control through
 * updateControlValues. It then passes one ChangeEvent, with this panel as source, to the single
 * registered listener. The setters redraw the controls but raise no event.
 */
package com.branorio.pdnaex.hwpanel.analog;

import com.branorio.daqlib.drv2XX.adv.AI255_Mode;
import com.branorio.daqlib.drv2XX.adv.Adv255;
import com.branorio.pdnaex.hwmodel.analog.AI25X_ChannelInputValues;
import com.branorio.ui.FloatFormatter;
import com.branorio.ui.controlpanel.LabeledFormattedTextField;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AI255_OutputExtExcControlPanel
    extends VerticalControlPanel
    implements ChangeListener 
{
    /**
     * The only outside listener; setChangeListener replaces it instead of adding a second one, and
     * null means no notifications.
     */
    private ChangeListener mChangeListener;
    /**
     * Chooses between line-to-ground units (true) and line-to-line units (false) for display and
     * for parsing typed values; setMode sets it.
     */
    private boolean mIsDeviceResolver;

    /**
     * Latest measured excitation; null until setInputValues is called, which leaves the measured
     * fields blank.
     */
    private AI25X_ChannelInputValues mInputValues;
    /**
     * Expected excitation amplitude in Vpp, the numerator of the transformer ratio.
     */
    private float mExpectedAmpVpp;
    /**
     * Stator amplitude in Vpp, the denominator of the ratio; edits made through the ratio or
     * expected-amplitude fields keep it within 1 to 80.
     */
    private float mStatorValueVpp;
    /**
     * Angle as last read from or written to the slider, in whatever units the slider reports.
     */
    private float mAngleValue;

    private LabeledFormattedTextField mExcAmplitudeField;
    private LabeledFormattedTextField mExcFrequencyField;
    private LabeledFormattedTextField mExpectedExcAmpField;
    private LabeledFormattedTextField mStatorValueField;
    private LabeledFormattedTextField mTransformerRatioField;

    private AI255_AngleSlider mAngleEditor;

    //******************************************************************************************
    // Constructor                                                                             *
    //******************************************************************************************

    public AI255_OutputExtExcControlPanel() {
        super(0, 0);
        buildUI();
    }

    //******************************************************************************************
    // Public methods.                                                                         *
    //******************************************************************************************

    @Override
    public void setEnabled(boolean aFlag) {
        // Forwards the flag to all five fields and the angle slider, each of which enables or
        // disables its own parts.
        mExcAmplitudeField.setAllEnabled(aFlag);
        mExcFrequencyField.setAllEnabled(aFlag);
        mExpectedExcAmpField.setAllEnabled(aFlag);
        mStatorValueField.setAllEnabled(aFlag);
        mTransformerRatioField.setAllEnabled(aFlag);
        mAngleEditor.setAllEnabled(aFlag);
    }

    /**
     * Call this before relying on notifications, because events fired earlier are dropped.
     */
    public void setChangeListener(ChangeListener aListener) {
        mChangeListener = aListener;
    }

    //******************************************************************************************
    // ChangeListener Interface methods.                                                       *
    //******************************************************************************************

    private void fireChange(ChangeEvent aEvent) {
        // Without a listener the event is simply discarded.
        if (mChangeListener != null) {
            mChangeListener.stateChanged(aEvent);
        }
    }

    @Override
    public void stateChanged(ChangeEvent aEvent) {
        // Angle edits only store the value; none of the voltage fields depend on the angle, so no
        // redraw is needed.
        if (aEvent.getSource() == mAngleEditor) {
            mAngleValue = mAngleEditor.getValue();

        } else if (aEvent.getSource() == mExpectedExcAmpField) {
            // The typed value is in the current display units and is converted to Vpp before it is
            // stored.
            float vlllg = ((Number)mExpectedExcAmpField.getValue()).floatValue();
            mExpectedAmpVpp = mIsDeviceResolver ? Adv255.convVlgToVpp(vlllg)
                : Adv255.convVllToVpp(vlllg);
            // The stator value follows from the ratio shown, so the ratio stays fixed and the
            // stator moves. Example: 20 Vpp expected with ratio 0.5 gives a 40 Vpp stator.
            float ratio = ((Number)mTransformerRatioField.getValue()).floatValue();
            mStatorValueVpp = mExpectedAmpVpp / ratio;
            // Clamps the stator to 1..80 Vpp. Example: 20 Vpp with ratio 0.1 gives 200, clamped to
            // 80, and the redraw then shows ratio 20/80 = 0.25 instead of the typed 0.1.
            if (mStatorValueVpp < 1.0f) {
                mStatorValueVpp = 1.0f;
            } else if (mStatorValueVpp > 80.0f) {
                mStatorValueVpp = 80.0f;
            }
            // Redraws so the expected field is reformatted from Vpp and the stator field shows the
            // newly derived value.
            updateControlValues();

        } else if (aEvent.getSource() == mStatorValueField) {
            // A direct stator edit is converted to Vpp but not clamped, and the redraw recomputes
            // the ratio from it.
            float vlllg = ((Number)mStatorValueField.getValue()).floatValue();
            mStatorValueVpp = mIsDeviceResolver ? Adv255.convVlgToVpp(vlllg) : Adv255.convVllToVpp(vlllg);
            updateControlValues();

        } else if (aEvent.getSource() == mTransformerRatioField) {
            // Ratio edits keep the expected amplitude and derive the stator as expected / ratio,
            // clamped the same way as above.
            float ratio = ((Number)mTransformerRatioField.getValue()).floatValue();
            mStatorValueVpp = mExpectedAmpVpp / ratio;
            if (mStatorValueVpp < 1.0f) {
                mStatorValueVpp = 1.0f;
            } else if (mStatorValueVpp > 80.0f) {
                mStatorValueVpp = 80.0f;
            }
            updateControlValues();
        }

        // Fires for every source, including the angle slider and any unrecognised source.
        fireChange(new ChangeEvent(this));
    }

    //******************************************************************************************
    // Configuration related methods.                                                          *
    //******************************************************************************************

    public void setMode(AI255_Mode aMode) {
        // Switching mode changes only the display units and formatters; the stored Vpp values stay
        // as they are.
        mIsDeviceResolver = aMode.isDeviceResolver();
        updateControlValues();
    }

    public void setInputValues(AI25X_ChannelInputValues aInputValue) {
        mInputValues = aInputValue;
        updateControlValues();
    }

    /**
     * Takes Vpp and redraws without notifying the listener; the same holds for the other setters
     * below.
     */
    public void setExpectedAmplitude(float aVpp) {
        mExpectedAmpVpp = aVpp;
        updateControlValues();
    }

    public void setStatorValue(float aVpp) {
        mStatorValueVpp = aVpp;
        updateControlValues();
    }

    public void setAngleValue(float aAngle) {
        mAngleValue = aAngle;
        updateControlValues();
    }

    /**
     * Returns Vpp, not the display units shown in the field.
     */
    public float getExpectedAmplitude() {
        return mExpectedAmpVpp;
    }

    public float getStatorValue() {
        return mStatorValueVpp;
    }


    public float getAngleValue() {
        return mAngleValue;
    }

    /**
     * Only the slider's display units change; mAngleValue is not converted here.
     */
    public void setAngleUnitsToDegrees(boolean aFlag) {
        mAngleEditor.setUnitsDegrees(aFlag);
    }

    public boolean isAngleUnitsDegrees() {
        return mAngleEditor.isUnitsDegrees();
    }

    /**
     * Updates controls values to reflect the internal values.
     */
    private void updateControlValues() {
        // Both editable amplitude fields get the same mode-specific formatter and unit label,
        // converted from the stored Vpp.
        if (mIsDeviceResolver) {
            mExpectedExcAmpField.setFormatter(AI255_ChannelPane.sIntExcAmpFieldResolverFormatter);
            mExpectedExcAmpField.setValue(Adv255.convVppToVlg(mExpectedAmpVpp));
            mExpectedExcAmpField.setUnitsText("Vrms L-G");
            mStatorValueField.setFormatter(AI255_ChannelPane.sIntExcAmpFieldResolverFormatter);
            mStatorValueField.setValue(Adv255.convVppToVlg(mStatorValueVpp));
            mStatorValueField.setUnitsText("Vrms L-G");
        } else {
            mExpectedExcAmpField.setFormatter(AI255_ChannelPane.sIntExcAmpFieldSynchroFormatter);
            mExpectedExcAmpField.setValue(Adv255.convVppToVll(mExpectedAmpVpp));
            mExpectedExcAmpField.setUnitsText("Vrms L-L");
            mStatorValueField.setFormatter(AI255_ChannelPane.sIntExcAmpFieldSynchroFormatter);
            mStatorValueField.setValue(Adv255.convVppToVll(mStatorValueVpp));
            mStatorValueField.setUnitsText("Vrms L-L");
        }
        
        // Empty strings blank the read-only measured fields until measurements are supplied.
        if (mInputValues == null) {
            mExcAmplitudeField.setValue("");
            mExcFrequencyField.setValue("");
        } else {
            float amp = mInputValues.getAmplitude();
            // Measured amplitude arrives in Vpp and is shown in the same units as the editable
            // fields.
            amp = mIsDeviceResolver ? Adv255.convVppToVlg(amp) : Adv255.convVppToVll(amp);
            mExcAmplitudeField.setValue(amp);
            mExcFrequencyField.setValue(mInputValues.getFrequency());
        }
        
        mExcAmplitudeField.setUnitsText(mIsDeviceResolver ? "Vrms L-G" : "Vrms L-L");

        mAngleEditor.setValue(mAngleValue);

        // The ratio is float division, so a zero stator value gives Infinity (NaN when both are
        // zero) instead of throwing.
        mTransformerRatioField.setValue(mExpectedAmpVpp / mStatorValueVpp);
    }

    //******************************************************************************************
    // Implementation methods.                                                                 *
    //******************************************************************************************

    private void buildUI() {
        // Measured fields are read-only and get no listener, so they never trigger stateChanged.
        mExcAmplitudeField = new LabeledFormattedTextField("Measured Amplitude:", 7,
            AI255_ChannelPane.sExtExcAmpValFormatter, "V");
        mExcAmplitudeField.setEditable(false);
        mExcAmplitudeField.setValueHorizontalAlignment(SwingConstants.TRAILING);

        mExcFrequencyField = new LabeledFormattedTextField("Measured Frequency:", 7,
            AI255_ChannelPane.sExtExcFreqValFormatter, "Hz");
        mExcFrequencyField.setEditable(false);
        mExcFrequencyField.setValueHorizontalAlignment(SwingConstants.TRAILING);

        // The formatter is left null here because updateControlValues installs the mode-specific
        // one.
        mExpectedExcAmpField = new LabeledFormattedTextField("Expected Amplitude:", 7, null, "V");
        mExpectedExcAmpField.setValueHorizontalAlignment(SwingConstants.TRAILING);
        mExpectedExcAmpField.addChangeListener(this);

        mStatorValueField = new LabeledFormattedTextField("Stator Vrms:", 7, null, "V");
        mStatorValueField.setValueHorizontalAlignment(SwingConstants.TRAILING);
        mStatorValueField.addChangeListener(this);

        // The ratio field alone gets a fixed FloatFormatter, since its value does not depend on
        // the mode.
        mTransformerRatioField = new LabeledFormattedTextField("Transformer Ratio:", 7,
            new FloatFormatter(2,2, false));
        mTransformerRatioField.setValueHorizontalAlignment(SwingConstants.TRAILING);
        mTransformerRatioField.addChangeListener(this);

        equalizeLabels(mExcAmplitudeField, mExcFrequencyField, mExpectedExcAmpField, mStatorValueField,
            mTransformerRatioField);

        mAngleEditor = new AI255_AngleSlider();
        mAngleEditor.addChangeListener(this);

        // The ratio sits between the expected and stator fields, in the order the two are related.
        addControl(mExcAmplitudeField);
        addControl(mExcFrequencyField);
        addControl(mExpectedExcAmpField, 0, true);
        addControl(mTransformerRatioField);
        addControl(mStatorValueField);
        addControl(mAngleEditor, 0, true, true);
    }

}
