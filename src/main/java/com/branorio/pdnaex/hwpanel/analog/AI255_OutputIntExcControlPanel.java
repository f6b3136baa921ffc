/*
 * Edits an internally generated excitation signal, covering its amplitude, frequency, stator
 * voltage, angle and the transformer ratio between them. Amplitudes are held in Vpp and shown in
 * Vrms line-to-ground for resolver modes or line-to-line otherwise, converted with Adv255. Field
 * and slider edits come into stateChanged, which updates the matching value. For voltage edits it
 * then redraws all controls through updateControlValues, and in every case it notifies the one
 * registered listener. The public setters change a value and redraw but do not notify.
 */
package com.branorio.pdnaex.hwpanel.analog;

import com.branorio.daqlib.drv2XX.adv.AI255_Mode;
import com.branorio.daqlib.drv2XX.adv.Adv255;
import com.branorio.ui.FloatFormatter;
import com.branorio.ui.controlpanel.LabeledFormattedTextField;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A control panel for user-defined internal excitation signal.
 */
public class AI255_OutputIntExcControlPanel
    extends VerticalControlPanel
    implements ChangeListener 
{
    /**
     * Single outside listener; a later call to setChangeListener replaces it.
     */
    private ChangeListener mChangeListener;
    /**
     * True selects line-to-ground units, false selects line-to-line; it governs both display and
     * the parsing of typed values.
     */
    private boolean mIsDeviceResolver;

    /**
     * Excitation amplitude in Vpp, the numerator of the transformer ratio.
     */
    private float mExcAmplitudeVpp;
    /**
     * Excitation frequency as read from the field, which carries no unit conversion.
     */
    private float mExcFrequency;
    /**
     * Stator amplitude in Vpp; only ratio edits clamp it to 1..80.
     */
    private float mStatorValueVpp;
    private float mAngleValue;

    private LabeledFormattedTextField mExcAmplitudeField;
    private LabeledFormattedTextField mExcFrequencyField;
    private LabeledFormattedTextField mStatorValueField;
    private LabeledFormattedTextField mTransformerRatioField;

    private AI255_AngleSlider mAngleEditor;

    //******************************************************************************************
    // Constructor                                                                             *
    //******************************************************************************************

    public AI255_OutputIntExcControlPanel() {
        super(0, 0);
        buildUI();
    }

    //******************************************************************************************
    // Public methods.                                                                         *
    //******************************************************************************************

    @Override
    public void setEnabled(boolean aFlag) {
        // Forwards the flag to each of the four fields and the angle slider.
        mExcAmplitudeField.setAllEnabled(aFlag);
        mExcFrequencyField.setAllEnabled(aFlag);
        mStatorValueField.setAllEnabled(aFlag);
        mTransformerRatioField.setAllEnabled(aFlag);
        mAngleEditor.setAllEnabled(aFlag);
    }

    public void setChangeListener(ChangeListener aListener) {
        mChangeListener = aListener;
    }

    //******************************************************************************************
    // ChangeListener Interface methods.                                                       *
    //******************************************************************************************

    private void fireChange(ChangeEvent aEvent) {
        // Events raised before a listener is set are lost.
        if (mChangeListener != null) {
            mChangeListener.stateChanged(aEvent);
        }
    }

    @Override
    public void stateChanged(ChangeEvent aEvent) {
        // A new excitation amplitude keeps the stator value, so the redraw shows a new ratio
        // instead of a new stator.
        if (aEvent.getSource() == mExcAmplitudeField) {
            float vlllg = ((Number)mExcAmplitudeField.getValue()).floatValue();
            mExcAmplitudeVpp = mIsDeviceResolver ? Adv255.convVlgToVpp(vlllg) : Adv255.convVllToVpp(vlllg);
            updateControlValues();

        } else if (aEvent.getSource() == mExcFrequencyField) {
            // Frequency is stored without a redraw because no other control is derived from it.
            mExcFrequency = ((Number)mExcFrequencyField.getValue()).floatValue();

        } else if (aEvent.getSource() == mStatorValueField) {
            // A stator edit is converted to Vpp without clamping, and the ratio is recomputed on
            // redraw.
            float vlllg = ((Number)mStatorValueField.getValue()).floatValue();
            mStatorValueVpp = mIsDeviceResolver ? Adv255.convVlgToVpp(vlllg) : Adv255.convVllToVpp(vlllg);
            updateControlValues();

        } else if (aEvent.getSource() == mTransformerRatioField) {
            // Ratio edits derive the stator as amplitude / ratio. Example: 10 Vpp at ratio 0.05
            // gives 200, clamped to 80, after which the ratio shows 10/80 = 0.125.
            float ratio = ((Number)mTransformerRatioField.getValue()).floatValue();
            mStatorValueVpp = mExcAmplitudeVpp / ratio;
            if (mStatorValueVpp < 1.0f) {
                mStatorValueVpp = 1.0f;
            } else if (mStatorValueVpp > 80.0f) {
                mStatorValueVpp = 80.0f;
            }
            updateControlValues();

        } else if (aEvent.getSource() == mAngleEditor) {
            // Angle edits are only stored, since no other field depends on them.
            mAngleValue = mAngleEditor.getValue();
        }

        // Sent for every event, including frequency and angle edits that caused no redraw.
        fireChange(new ChangeEvent(this));
    }

    //******************************************************************************************
    // Configuration related methods.                                                          *
    //******************************************************************************************

    public void setMode(AI255_Mode aMode) {
        // Only the display units and formatters change; the stored Vpp values are kept.
        mIsDeviceResolver = aMode.isDeviceResolver();
        updateControlValues();
    }

    /**
     * Expects Vpp; the value is redrawn but the listener is not notified.
     */
    public void setExcAmplitude(float aVpp) {
        mExcAmplitudeVpp = aVpp;
        updateControlValues();
    }

    public void setExcFrequency(float aFreq) {
        mExcFrequency = aFreq;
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
     * Returns Vpp regardless of the units shown.
     */
    public float getExcAmplitude() {
        return mExcAmplitudeVpp;
    }

    public float getExcFrequency() {
        return mExcFrequency;
    }

    public float getStatorValue() {
        return mStatorValueVpp;
    }


    public float getAngleValue() {
        return mAngleValue;
    }

    /**
     * Affects only the slider's display; the stored angle is not converted.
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
        // Amplitude and stator fields share the mode's formatter and unit label and are converted
        // from the stored Vpp values.
        if (mIsDeviceResolver) {
            mExcAmplitudeField.setFormatter(AI255_ChannelPane.sIntExcAmpFieldResolverFormatter);
            mExcAmplitudeField.setValue(Adv255.convVppToVlg(mExcAmplitudeVpp));
            mExcAmplitudeField.setUnitsText("Vrms L-G");
            mStatorValueField.setFormatter(AI255_ChannelPane.sIntExcAmpFieldResolverFormatter);
            mStatorValueField.setValue(Adv255.convVppToVlg(mStatorValueVpp));
            mStatorValueField.setUnitsText("Vrms L-G");
        } else {
            mExcAmplitudeField.setFormatter(AI255_ChannelPane.sIntExcAmpFieldSynchroFormatter);
            mExcAmplitudeField.setValue(Adv255.convVppToVll(mExcAmplitudeVpp));
            mExcAmplitudeField.setUnitsText("Vrms L-L");
            mStatorValueField.setFormatter(AI255_ChannelPane.sIntExcAmpFieldSynchroFormatter);
            mStatorValueField.setValue(Adv255.convVppToVll(mStatorValueVpp));
            mStatorValueField.setUnitsText("Vrms L-L");
        }
        
        mExcFrequencyField.setValue(mExcFrequency);

        mAngleEditor.setValue(mAngleValue);

        // Float division: a zero stator value shows Infinity, or NaN if the amplitude is also
        // zero, instead of throwing.
        mTransformerRatioField.setValue(mExcAmplitudeVpp / mStatorValueVpp);
    }

    //******************************************************************************************
    // Implementation methods.                                                                 *
    //******************************************************************************************

    private void buildUI() {
        // Null formatter at first; updateControlValues installs the resolver or synchro formatter.
        mExcAmplitudeField = new LabeledFormattedTextField("Excitation Amplitude:", 7, null, "V");
        mExcAmplitudeField.setValueHorizontalAlignment(SwingConstants.TRAILING);
        mExcAmplitudeField.addChangeListener(this);

        // Unlike the amplitude fields, frequency gets its own fixed FloatFormatter and is never
        // reformatted by mode.
        mExcFrequencyField = new LabeledFormattedTextField("Excitation Frequency:", 7,
            new FloatFormatter(2,2,50.0f, 4000.0f, false), "Hz");
        mExcFrequencyField.setValueHorizontalAlignment(SwingConstants.TRAILING);
        mExcFrequencyField.addChangeListener(this);

        mStatorValueField = new LabeledFormattedTextField("Stator Vrms:", 7, null, "V");
        mStatorValueField.setValueHorizontalAlignment(SwingConstants.TRAILING);
        mStatorValueField.addChangeListener(this);

        mTransformerRatioField = new LabeledFormattedTextField("Transformer Ratio:", 7,
            new FloatFormatter(2,2, false));
        mTransformerRatioField.setValueHorizontalAlignment(SwingConstants.TRAILING);
        mTransformerRatioField.addChangeListener(this);

        equalizeLabels(mExcAmplitudeField, mExcFrequencyField, mStatorValueField,
            mTransformerRatioField);

        mAngleEditor = new AI255_AngleSlider();
        mAngleEditor.addChangeListener(this);

        addControl(mExcAmplitudeField);
        addControl(mExcFrequencyField);
        // The stator field is placed before the ratio here, unlike the external-excitation panel.
        addControl(mStatorValueField, 0, true);
        addControl(mTransformerRatioField);
        addControl(mAngleEditor, 0, true, true);
    }

}
