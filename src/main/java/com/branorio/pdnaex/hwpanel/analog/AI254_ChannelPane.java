/*
 * Builds the settings panel for one channel, where three combo boxes choose mode, excitation and
 * connection. The rest of the panel swaps between an input value viewer and an output slider
 * panel, and between internal and external excitation fields, to match those choices. setConfig
 * loads settings into the controls, getConfig rebuilds settings from them, and setInputValues
 * feeds readings into the read-only fields. Each control that takes a listener reports to
 * stateChanged, which relays one event with this pane as source to the single registered listener.
 * mIgnoreEvents mutes that relay while code rather than the user changes controls.
 */
package com.branorio.pdnaex.hwpanel.analog;

import com.branorio.daqlib.AnalogValueRange;
import com.branorio.daqlib.drv2XX.adv.AI254_Mode;
import com.branorio.pdnaex.hwmodel.analog.AI254_ChannelSettings;
import com.branorio.pdnaex.hwmodel.analog.AI25X_ChannelInputValues;
import com.branorio.ui.FloatFormatter;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.ValueSliderEditPanel;
import com.branorio.ui.controlpanel.LabeledComboBox;
import com.branorio.ui.controlpanel.LabeledFormattedTextField;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AI254_ChannelPane extends VerticalControlPanel implements ChangeListener {
    private static final String MODE_INPUT_STR = "Input";
    private static final String MODE_SIMULATION_STR = "Simulation";

    private static final String EXCITE_INTERNAL_STR = "Internal";
    private static final String EXCITE_EXTERNAL_STR = "External";

    private static final String CONN_4WIRE_STR = "4 wire";
    private static final String CONN_56WIRE_STR = "5/6 wire";

    private ChangeListener mChangeListener;

    /**
     * Set during programmatic updates so the events they cause are not relayed. It is saved and
     * restored rather than cleared, so a nested call such as setConfig running updateControlStates
     * leaves it as the outer call needs.
     */
    private boolean mIgnoreEvents = false;
    /**
     * Kept so updateControlStates can hold the excitation combo disabled while the whole pane is
     * disabled.
     */
    private boolean mEnabled = true;

    private int mChannelNum;

    /**
     * Latest readings; while null, updateControlStates blanks the value viewer and the external
     * excitation fields.
     */
    private AI25X_ChannelInputValues mInputValues;

    // List of all "fixed" labels used.  Need to keep a list so we can enable/disable these as needed.
    private List<JLabel> mTextLabels;

    // The combos for selecting various settings
    private LabeledComboBox mDataDirComboBox;
    private LabeledComboBox mExcitationComboBox;
    private LabeledComboBox mConnectionComboBox;

    private Box mModeControlPanel;

    private LabeledFormattedTextField mInputValueViewer;

    private ValueSliderEditPanel mOutputValueEditor;
    private LabeledFormattedTextField mOutputSpanField;
    private Box mOutputControlPanel;

    private LabeledFormattedTextField mInternExciteAmplitudeField;
    private LabeledFormattedTextField mInternExciteFrequencyField;
    private Box mInternExciteControlPanel;

    private LabeledFormattedTextField mExternExciteAmplitudeField;
    private LabeledFormattedTextField mExternExciteFrequencyField;
    private Box mExternExciteControlPanel;

    /**
     * Each holder has one BorderLayout center slot, which updateControlStates empties and refills
     * with whichever control the current mode or excitation needs.
     */
    private JPanel mValueControlHolder;
    private JPanel mExcitationControlHolder;

    public AI254_ChannelPane(int channelNum, AnalogValueRange valueRange) {
        super(0, 0);

        mChannelNum = channelNum;
        mTextLabels = new ArrayList<JLabel>();

        buildUI(valueRange);
    }

    public void setChangeListener(ChangeListener changeListener) {
        mChangeListener = changeListener;
    }

    /**
     * Only one listener is kept: setChangeListener replaces any earlier one, and null silences the
     * pane.
     */
    private void fireChange(ChangeEvent e) {
        if(mChangeListener != null)
            mChangeListener.stateChanged(e);
    }

    public int getChannelNum() {
        return mChannelNum;
    }

    /**
     * Cascades the flag to every child control, then runs updateControlStates, which must come
     * after mEnabled is set because it combines that flag with the mode.
     */
    public void setEnabled(boolean flag) {
        mEnabled = flag;

        mDataDirComboBox.setAllEnabled(mEnabled);
        mExcitationComboBox.setAllEnabled(mEnabled);
        mConnectionComboBox.setAllEnabled(mEnabled);
        mInputValueViewer.setAllEnabled(mEnabled);

        mOutputValueEditor.setEnabled(mEnabled);
        mOutputSpanField.setAllEnabled(mEnabled);
        mInternExciteAmplitudeField.setAllEnabled(mEnabled);
        mInternExciteFrequencyField.setAllEnabled(mEnabled);
        mExternExciteAmplitudeField.setAllEnabled(mEnabled);
        mExternExciteFrequencyField.setAllEnabled(mEnabled);

        updateControlStates();

        // Fixed labels are not reached through any control, so they are tracked in mTextLabels and
        // toggled here.
        for(int i = 0; i < mTextLabels.size(); i++)
            mTextLabels.get(i).setEnabled(mEnabled);
    }

    /**
     * Events are muted so that loading settings is not relayed to the listener as if the user had
     * changed them.
     */
    public void setConfig(AI254_ChannelSettings settings) {
        boolean saveIgnore = mIgnoreEvents;
        mIgnoreEvents = true;

        // The mode is set before updateControlStates runs, so in simulation that call replaces the
        // excitation loaded on the next line with External.
        mDataDirComboBox.setValue(settings.getMode().isModeSimulation() ? MODE_SIMULATION_STR : MODE_INPUT_STR);
        mExcitationComboBox.setValue(settings.getMode().isExcitationExternal() ? EXCITE_EXTERNAL_STR : EXCITE_INTERNAL_STR);
        mConnectionComboBox.setValue(settings.getMode().isConnection56Wire() ? CONN_56WIRE_STR : CONN_4WIRE_STR);

        mOutputValueEditor.setUserValue(settings.getOutputValue());
        mOutputSpanField.setValue(settings.getOutputSpan());

        // Only the internal excitation fields are loaded here; the external fields display
        // readings and are filled from mInputValues.
        mInternExciteAmplitudeField.setValue(settings.getExcAmplitude());
        mInternExciteFrequencyField.setValue(settings.getExcFrequency());

        updateControlStates();

        mIgnoreEvents = saveIgnore;
    }

    /**
     * The == tests compare identity, so they match only when getValue returns the same constant
     * String objects the combos were built with.
     */
    public AI254_ChannelSettings getConfig() {
        AI254_Mode chanMode = AI254_Mode.instanceFromConfig(mDataDirComboBox.getValue() == MODE_SIMULATION_STR, mExcitationComboBox.getValue() == EXCITE_EXTERNAL_STR, mConnectionComboBox.getValue() == CONN_56WIRE_STR);

        // Each of the three numeric fields must hold a Number here; an empty field would make the
        // floatValue call fail.
        return new AI254_ChannelSettings(chanMode, mOutputValueEditor.getUserValue(), ((Number)mOutputSpanField.getValue()).floatValue(), ((Number)mInternExciteAmplitudeField.getValue()).floatValue(), ((Number)mInternExciteFrequencyField.getValue()).floatValue());
    }

    /**
     * The readings are stored and the panel refreshed at once; passing null blanks the value
     * viewer and the external fields.
     */
    public void setInputValues(AI25X_ChannelInputValues inputValues) {
        mInputValues = inputValues;

        updateControlStates();
    }

    private void updateControlStates() {
        boolean saveIgnore = mIgnoreEvents;
        mIgnoreEvents = true;

        // Simulation forces external excitation and disables the combo. For example, choosing
        // Simulation while Internal is selected switches excitation to External, and the external
        // fields are then shown below.
        if(mDataDirComboBox.getValue() == MODE_SIMULATION_STR)
            mExcitationComboBox.setValue(EXCITE_EXTERNAL_STR);
        mExcitationComboBox.setEnabled(mEnabled && mDataDirComboBox.getValue() == MODE_INPUT_STR);

        // Emptying a holder and then adding the chosen control swaps it into the center slot, and
        // validate lays out the pane again so the new child is sized and shown.
        mValueControlHolder.removeAll();
        validate();
        mValueControlHolder.add(mDataDirComboBox.getValue() == MODE_SIMULATION_STR ? mOutputControlPanel : mInputValueViewer, BorderLayout.CENTER);
        validate();

        mExcitationControlHolder.removeAll();
        validate();
        mExcitationControlHolder.add(mExcitationComboBox.getValue() == EXCITE_EXTERNAL_STR ? mExternExciteControlPanel : mInternExciteControlPanel, BorderLayout.CENTER);
        validate();

        if(mInputValues != null) {
            // The viewer shows the reading in every mode. The external fields show measured
            // amplitude and frequency only in simulation, the one mode in which external
            // excitation is forced.
            mInputValueViewer.setValue(new Float(mInputValues.getInputValue()));

            if(mDataDirComboBox.getValue() == MODE_SIMULATION_STR) {
                mExternExciteAmplitudeField.setValue(new Float(mInputValues.getAmplitude()));
                mExternExciteFrequencyField.setValue(new Float(mInputValues.getFrequency()));
            } else {
                mExternExciteAmplitudeField.setValue(null);
                mExternExciteFrequencyField.setValue(null);
            }
        } else {
            // The viewer is given an empty string while the external fields take null.
            mInputValueViewer.setValue("");
            mExternExciteAmplitudeField.setValue(null);
            mExternExciteFrequencyField.setValue(null);
        }

        mIgnoreEvents = saveIgnore;
    }

    /**
     * Mode and excitation changes also rebuild the layout, but every change, including slider and
     * field edits, is relayed with this pane as source.
     */
    public void stateChanged(ChangeEvent e) {
        if(mIgnoreEvents) return;

        if(e.getSource() == mDataDirComboBox || e.getSource() == mExcitationComboBox)
            updateControlStates();

        fireChange(new ChangeEvent(this));
    }

    private void makeModeControlPanel() {
        mDataDirComboBox = new LabeledComboBox("Mode:", MODE_INPUT_STR, MODE_SIMULATION_STR);
        mDataDirComboBox.addChangeListener(this);

        mExcitationComboBox = new LabeledComboBox("Excitation:", EXCITE_INTERNAL_STR, EXCITE_EXTERNAL_STR);
        mExcitationComboBox.addChangeListener(this);

        mConnectionComboBox = new LabeledComboBox("Connection:", CONN_4WIRE_STR, CONN_56WIRE_STR);
        mConnectionComboBox.addChangeListener(this);

        mModeControlPanel = GuiUtils.makeHorizontalBox(mDataDirComboBox, 12, mExcitationComboBox, 12, mConnectionComboBox);
    }

    private void makeInputValueControl() {
        mInputValueViewer = new LabeledFormattedTextField("Value:", 7, new FloatFormatter(5, 5, true), "radians");
        mInputValueViewer.setEditable(false);
        mInputValueViewer.setValueHorizontalAlignment(SwingConstants.TRAILING);
    }

    private void makeOutputValueControlPanel(AnalogValueRange valRange) {
        JLabel valueLabel = new JLabel("Value:");
        mTextLabels.add(valueLabel);

        mOutputValueEditor = new ValueSliderEditPanel(150, 7, 5);
        mOutputValueEditor.setRange(valRange.getMinimum(), valRange.getMaximum());
        mOutputValueEditor.addChangeListener(this);

        mOutputSpanField = new LabeledFormattedTextField("Span:", 6, new FloatFormatter(3, 3, 0, 80, false));
        mOutputSpanField.setValueHorizontalAlignment(SwingConstants.TRAILING);
        mOutputSpanField.addChangeListener(this);

        JLabel unitsLabel = new JLabel("V");
        unitsLabel.setFont(GuiUtils.SETTING_VALUE_FONT);
        mTextLabels.add(unitsLabel);

        mOutputControlPanel = GuiUtils.makeHorizontalBox(valueLabel, 6, mOutputValueEditor, 12, mOutputSpanField, 6, unitsLabel);
    }

    /**
     * Shared builder for the internal and external excitation rows; it registers each unit label
     * in mTextLabels so setEnabled reaches them.
     */
    private Box makeExcitationControlBox(LabeledFormattedTextField freqField, LabeledFormattedTextField ampField) {
        JLabel freqUnitsLabel = new JLabel("Hz");
        freqUnitsLabel.setFont(GuiUtils.SETTING_VALUE_FONT);
        mTextLabels.add(freqUnitsLabel);

        JLabel ampUnitsLabel = new JLabel("V");
        ampUnitsLabel.setFont(GuiUtils.SETTING_VALUE_FONT);
        mTextLabels.add(ampUnitsLabel);

        return GuiUtils.makeHorizontalBox(freqField, 6, freqUnitsLabel, 12, ampField, 6, ampUnitsLabel);
    }

    private void makeExcitationControlPanels() {
        mInternExciteFrequencyField = new LabeledFormattedTextField("Excitation frequency:", 7, new FloatFormatter(2, 2, 100, 5000, false));
        mInternExciteFrequencyField.setValueHorizontalAlignment(SwingConstants.TRAILING);
        mInternExciteFrequencyField.addChangeListener(this);

        mInternExciteAmplitudeField = new LabeledFormattedTextField("Amplitude:", 6, new FloatFormatter(3, 3, 1, 20, false));
        mInternExciteAmplitudeField.setValueHorizontalAlignment(SwingConstants.TRAILING);
        mInternExciteAmplitudeField.addChangeListener(this);

        // The external fields are read-only displays with no change listener, because their
        // contents come only from mInputValues.
        mExternExciteFrequencyField = new LabeledFormattedTextField("Excitation frequency:", 7, new FloatFormatter(2, 2, 0, Float.MAX_VALUE, true));
        mExternExciteFrequencyField.setEditable(false);
        mExternExciteFrequencyField.setValueHorizontalAlignment(SwingConstants.TRAILING);

        mExternExciteAmplitudeField = new LabeledFormattedTextField("Amplitude:", 6, new FloatFormatter(3, 3, 0, Float.MAX_VALUE, true));
        mExternExciteAmplitudeField.setEditable(false);
        mExternExciteAmplitudeField.setValueHorizontalAlignment(SwingConstants.TRAILING);

        mInternExciteControlPanel = makeExcitationControlBox(mInternExciteFrequencyField, mInternExciteAmplitudeField);
        mExternExciteControlPanel = makeExcitationControlBox(mExternExciteFrequencyField, mExternExciteAmplitudeField);
    }

    /**
     * The holders start out holding the input viewer and the internal excitation panel, matching
     * the first combo choices, until setConfig or a user change runs updateControlStates.
     */
    private void buildUI(AnalogValueRange valRange) {
        JLabel chanLabel = new JLabel("Channel " + mChannelNum);
        mTextLabels.add(chanLabel);
        addControl(chanLabel);

        increaseIndent();

        makeModeControlPanel();
        addControl(mModeControlPanel, 0, true);

        makeInputValueControl();
        makeOutputValueControlPanel(valRange);

        mValueControlHolder = new JPanel(new BorderLayout());
        mValueControlHolder.add(mInputValueViewer, BorderLayout.CENTER);
        addControl(mValueControlHolder, 0, true);

        makeExcitationControlPanels();

        mExcitationControlHolder = new JPanel(new BorderLayout());
        mExcitationControlHolder.add(mInternExciteControlPanel, BorderLayout.CENTER);
        addControl(mExcitationControlHolder, 0, false, true);
    }
}
