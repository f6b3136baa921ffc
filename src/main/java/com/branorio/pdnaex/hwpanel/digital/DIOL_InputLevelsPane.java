/*
 * Edits a DIL_InputLevelValues object through a reference-voltage field and two slider editors,
 * one for the zero level and one for the one level. The panel works on its own copy of the values.
 * Each user edit writes into that copy, calls refresh to push the values back into every control,
 * and then notifies the single registered ChangeListener. While refresh updates the controls it
 * sets a flag, so the change and property events those updates raise are ignored rather than fed
 * back into the model. Both sliders take the reference value as their upper bound, so changing the
 * reference rescales them.
 */
package com.branorio.pdnaex.hwpanel.digital;

import com.branorio.pdnaex.hwmodel.digital.DIL_InputLevelValues;
import com.branorio.ui.FloatFormatter;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.ValueSliderEditPanel;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Manages input level settings (Reference, Zero-level, and One-level).
 */
public class DIOL_InputLevelsPane extends VerticalControlPanel implements ChangeListener, PropertyChangeListener  {
    private DIL_InputLevelValues mInputLevels;
    private ChangeListener mChangeListener;
    /**
     * True only while refresh is writing into the controls. Both listener methods return early
     * while it is set.
     */
    private boolean mIsRefreshing;
    private JFormattedTextField mReferenceField;
    private ValueSliderEditPanel mZeroLevelEditor;
    private ValueSliderEditPanel mOneLevelEditor;
    private boolean mIsRefValEditable = true;
    private boolean mIsRefValVisible = true;
    private boolean mIsPanelEditable = true;

    public DIOL_InputLevelsPane() { this(true,true); }
    public DIOL_InputLevelsPane(boolean isRefEditable, boolean isRefVisible){
        super(0, 0);

        this.mIsRefValEditable = isRefEditable;
        this.mIsRefValVisible = isRefVisible;
        // These default levels stay in use until setInputLevels replaces them.
        this.mInputLevels = new DIL_InputLevelValues(10,0,0.5f);

        // buildUI must run before refresh, because refresh writes into the editors that buildUI
        // creates.
        buildUI();
        refresh();
    }

    public void setEditable(boolean flag){
        this.mIsPanelEditable = flag;
        refresh();
    }
    public void setInputLevels(DIL_InputLevelValues inputLevels){
        // The panel keeps the object returned by clone(), not the argument itself, and
        // getInputLevels also hands out clone() results.
        this.mInputLevels = inputLevels.clone();
        refresh();
    }
    public DIL_InputLevelValues getInputLevels() { return this.mInputLevels.clone(); }

    public void setChangeListener(ChangeListener cl){
        this.mChangeListener = cl;
    }

    protected void fireChange(){
        if (mChangeListener != null){
            mChangeListener.stateChanged(new ChangeEvent(this));
        }
    }

    public void stateChanged(ChangeEvent e) {
        if (mIsRefreshing){
            return;
        }

        if (e.getSource() == mZeroLevelEditor){
            // The model is updated first and then re-read by refresh, so the slider shows whatever
            // the model holds before the listener is told.
            mInputLevels.setRelativeZeroLevel(mZeroLevelEditor.getRelativeValue());
            refresh();
            fireChange();
        } else if (e.getSource() == mOneLevelEditor){
            mInputLevels.setRelativeOneLevel(mOneLevelEditor.getRelativeValue());
            refresh();
            fireChange();
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (mIsRefreshing){
            return;
        }

        // mReferenceField is created only when the reference is visible, so without this check the
        // source comparison would involve a field that was never built.
        if (mIsRefValVisible){
            if (evt.getSource() == mReferenceField){
                // The committed value is expected to be a Number; refresh fills it from
                // getReferenceValue.
                float f = ((Number)mReferenceField.getValue()).floatValue();
                mInputLevels.setReferenceValue(f);
                refresh();
                fireChange();
            }
        }

    }

	public void refresh() {
        mIsRefreshing = true;

        if (mIsRefValVisible){
            mReferenceField.setValue(mInputLevels.getReferenceValue());
            mReferenceField.setEditable(mIsRefValEditable && mIsPanelEditable);
        }

        // The range is set before the relative value, so the relative value is applied against the
        // current reference. For example, with a reference of 10, the slider spans 0 to 10.
        mZeroLevelEditor.setRange(0,mInputLevels.getReferenceValue());
        mZeroLevelEditor.setRelativeValue(mInputLevels.getRelativeZeroLevel());
        mZeroLevelEditor.setEnabled(mIsPanelEditable);

        mOneLevelEditor.setRange(0,mInputLevels.getReferenceValue());
        mOneLevelEditor.setRelativeValue(mInputLevels.getRelativeOneLevel());
        mOneLevelEditor.setEnabled(mIsPanelEditable);

        mIsRefreshing = false;
	}

    private JComponent makeReferencePanel(FloatFormatter format){
        mReferenceField = new JFormattedTextField(format);
        mReferenceField.setColumns(4);
        mReferenceField.setHorizontalAlignment(JFormattedTextField.TRAILING);
        GuiUtils.selectContentsOnFocus(mReferenceField);
        mReferenceField.setMinimumSize(mReferenceField.getPreferredSize());
        // The panel listens only to the "value" property, which JFormattedTextField fires when an
        // edit is committed, not on every keystroke.
        mReferenceField.addPropertyChangeListener("value",this);
        JLabel lblV = new JLabel("V");
        lblV.setFont(GuiUtils.SETTING_VALUE_FONT);
        return GuiUtils.makeHorizontalBox(new JLabel("Reference:"),6,mReferenceField,6,lblV);
    }
    private JComponent makeLevelPanel(int index,ValueSliderEditPanel editor){
        editor.setMinimumSize(editor.getPreferredSize());
        editor.addChangeListener(this,true);
        JLabel lblV = new JLabel("V");
        lblV.setFont(GuiUtils.SETTING_VALUE_FONT);
        return GuiUtils.makeHorizontalBox(new JLabel(index + " Level:"),6,editor,6,lblV);
    }

    private void buildUI(){
        FloatFormatter ff = new FloatFormatter(1,1, false);

        if (this.mIsRefValVisible){
            addControl(makeReferencePanel(ff));
        }
        this.mZeroLevelEditor = new ValueSliderEditPanel(150,5,1);
        addControl(makeLevelPanel(0,mZeroLevelEditor));
        this.mOneLevelEditor = new ValueSliderEditPanel(150,5,1);
        addControl(makeLevelPanel(1,this.mOneLevelEditor),0,false,true);
    }
}
