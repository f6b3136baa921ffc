/*
 * Builds and maintains a Swing settings panel for a digital I/O layer, with a hysteresis reference
 * selector, zero and one level sliders, and tabbed input and output channel tables. The
 * constructor runs buildUI before refresh because refresh reads every control that buildUI
 * creates. User edits arrive through stateChanged, tableCellValueChanged and actionPerformed,
 * which write the new value into the device model and then usually call refresh to redraw from it.
 * While refresh and refreshInputs load values into the controls, mIsRefreshing is set, so the
 * listener methods ignore any change events raised then instead of writing them back to the
 * device.
 */
package com.branorio.pdnaex.hwpanel.digital;

import com.branorio.daqlib.drv4XX.DacHysteresisMapping;
import com.branorio.daqlib.drv4XX.DacHysteresisRecord;
import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.digital.DigitalIO404Layer;
import com.branorio.pdnaex.hwpanel.ChannelTablePanel;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.pdnaex.hwpanel.InputSettingsPanel;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.TableCellChangeEvent;
import com.branorio.ui.TableCellChangeListener;
import com.branorio.ui.ValueSliderEditPanel;
import com.branorio.ui.controlpanel.LabeledComboBox;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DigitalIO404SettingsPanel extends DeviceLayerSettingsPanel implements InputSettingsPanel, ActionListener, ChangeListener, TableCellChangeListener {

    private DigitalIO404Layer mDevice;
    private LabeledComboBox mReferenceSelector;
    private ValueSliderEditPanel mZeroLevelEditor;
    private ValueSliderEditPanel mOneLevelEditor;
    private JTabbedPane mTabPane;
    private ChannelTablePanel mInputTablePanel;
    private ChannelTablePanel mOutputTablePanel;
    private DIOL_InputValuesTableModel mInputDataTableModel;
    private DIOL_AllModesOutputTableModel mOutputTableModel;
    private JButton mInitToOutputButton;
    /**
     * True only while refresh or refreshInputs is filling the controls; every listener method
     * returns early while it is set.
     */
    boolean mIsRefreshing;

    public DigitalIO404SettingsPanel(DigitalIO404Layer device) {
        super(device);
        mDevice = device;
        buildUI();
        refresh();
    }

    @Override
    public void refresh() {
        super.refresh();

        mIsRefreshing = true;

        // The access mode decides what can be edited: FULL unlocks the reference and both levels,
        // any mode other than RESTRICTED allows immediate output values and the copy button, and
        // names plus init and shutdown values also need writable NV memory.
        IomAccessMode accessMode = mDevice.getParentIoModule().getAccessMode();

        // show the current reference setting
        DacHysteresisMapping reference = mDevice.getHysteresisMapping();

        mReferenceSelector.setValue(reference);
        mReferenceSelector.setEnabled(accessMode == IomAccessMode.FULL);

        // show the current level settings
        DacHysteresisRecord levels = mDevice.getLevelValues();

        // Both sliders span 0 up to the current reference's voltage, so choosing a different
        // reference rescales them on the next refresh.
        mZeroLevelEditor.setRange((float) 0, reference.getVoltage());
        // The zero editor shows the one-to-zero value and the one editor the zero-to-one value,
        // matching the argument order used in stateChanged.
        mZeroLevelEditor.setUserValue(levels.getOneToZero());
        mZeroLevelEditor.setEnabled(accessMode == IomAccessMode.FULL);

        mOneLevelEditor.setRange((float) 0, reference.getVoltage());
        mOneLevelEditor.setUserValue(levels.getZeroToOne());
        mOneLevelEditor.setEnabled(accessMode == IomAccessMode.FULL);

        // refresh output channels
        mInitToOutputButton.setEnabled(accessMode != IomAccessMode.RESTRICTED);

        // stop any current cell editing if we are possibly changing the names
        mOutputTablePanel.cancelTableEditing();

        // configure the output table
        mOutputTableModel.setNamesEditable(accessMode == IomAccessMode.FULL && mDevice.getParentIoModule().isNVMemoryWritable());
        mOutputTableModel.setImmediateValuesEditable(accessMode != IomAccessMode.RESTRICTED);
        mOutputTableModel.setInitSdValuesEditable(accessMode == IomAccessMode.FULL && mDevice.getParentIoModule().isNVMemoryWritable());

        // show the output channel names and values
        mOutputTableModel.removeAllRows();

        // Output rows are rebuilt from scratch on every refresh, and row index equals output
        // channel index, which tableCellValueChanged relies on when it writes back by row.
        for (int channel = 0; channel < mDevice.getOutputChannelCount(); channel++) {
            mOutputTableModel.addChannelRow(mDevice.getOutputChannelName(channel),
                    mDevice.getChannelImmediateValue(channel),
                    mDevice.getChannelInitValue(channel),
                    mDevice.getChannelShutdownValue(channel));
        }
        // show the input channel names
        mInputDataTableModel.setNamesEditable(accessMode == IomAccessMode.FULL && mDevice.getParentIoModule().isNVMemoryWritable());

        // Input rows are created only on the first refresh, when the table is empty; later
        // refreshes rename the existing rows in place, so the row count stays as it was at the
        // first fill.
        if (mInputDataTableModel.getRowCount() == 0) {
            for (int channel = 0; channel < mDevice.getInputChannelCount(); channel++) {
                mInputDataTableModel.addChannelRow(mDevice.getChannelName(channel), "");
            }
        }
        else {
            // stop any current cell editing if we are possibly changing the names
            mInputTablePanel.cancelTableEditing();

            for (int channel = 0; channel < mDevice.getInputChannelCount(); channel++) {
                mInputDataTableModel.setChannelName(channel, mDevice.getChannelName(channel));
            }
        }
        // Cleared before refreshInputs, which sets and clears the flag on its own.
        mIsRefreshing = false;

        refreshInputs();
    }

    /**
     * Clears the input value column, then, if the device has data, writes each array element into
     * the row with the same index. It can also be called by itself to update only the values
     * without touching names or outputs.
     */
    public void refreshInputs() {
        // show the input values
        mIsRefreshing = true;
        mInputDataTableModel.clearInputValues();

        if (mDevice.hasInputData()) {
            int[] inputValues = mDevice.getInputData();

            for (int i = 0; i < inputValues.length; i++) {
                mInputDataTableModel.setInputValue(i, inputValues[i]);
            }
        }
        mIsRefreshing = false;
    }

    public void showInputTab() {
        mTabPane.setSelectedComponent(mInputTablePanel);
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        if (mIsRefreshing) {
            return;
        }
        // A new reference is stored in the device, then refresh reloads the level sliders with the
        // new range and whatever level values the device now reports.
        if (event.getSource() == mReferenceSelector) {
            // update the model
            mDevice.setHysteresisMapping((DacHysteresisMapping) mReferenceSelector.getValue());

            // refresh level controls
            refresh();
        }
        else if (event.getSource() == mZeroLevelEditor || event.getSource() == mOneLevelEditor) {
            // Passes the one level first, then the zero level, then true when the zero editor
            // raised the event; moving the zero slider calls setLevelValues(oneValue, zeroValue,
            // true). Refresh then shows the values the device kept.
            mDevice.setLevelValues(mOneLevelEditor.getUserValue(), mZeroLevelEditor.getUserValue(), (event.getSource() == mZeroLevelEditor));

            // refresh level controls
            refresh();
        }
    }

// ====================================================
// TableCellChangeListener
// ====================================================
    @Override
    public void tableCellValueChanged(TableCellChangeEvent event) {
        if (mIsRefreshing) {
            return;
        }

        int row = event.getRow();

        if (event.getSource() == mInputDataTableModel) {
            // Only column 1, the name, is written back from the input table; edits to other
            // columns are ignored.
            if (event.getColumn() == 1) {
                mDevice.setInputChannelName(row, mInputDataTableModel.getChannelName(row));
            }
        }
        else if (event.getSource() == mOutputTableModel) {
            // Column 1 is the name, 2 the immediate value, 3 the init value and 4 the shutdown
            // value; any other column changes nothing.
            switch (event.getColumn()) {
                case 1:
                    mDevice.setOutputChannelName(row, mOutputTableModel.getChannelName(row));
                    break;

                case 2:
                    mDevice.setChannelImmediateValue(row, mOutputTableModel.getChannelImmediateValue(row));
                    break;

                case 3:
                    mDevice.setChannelInitValue(row, mOutputTableModel.getChannelInitValue(row));
                    break;

                case 4:
                    mDevice.setChannelShutdownValue(row, mOutputTableModel.getChannelShutdownValue(row));
                    break;
            }
        }

        // Only a name edit in either table triggers a full refresh; value edits have already been
        // stored and are left as shown.
        if (event.getColumn() == 1) {
            // need to refresh if a channel name changed
            refresh();
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Copies each output channel's init value into its immediate value, then refreshes so the
        // table shows the new immediate values.
        if (event.getSource() == mInitToOutputButton) {
            for (int channel = 0; channel < mDevice.getOutputChannelCount(); channel++) {
                mDevice.setChannelImmediateValue(channel, mDevice.getChannelInitValue(channel));
            }
            refresh();
        }
    }

    /**
     * Builds one level row: a label made from levelType, so 0 gives "0 Level:", then the editor,
     * then a "V" units label, with a spacing of 6 between each part.
     */
    private JComponent makeLevelPanel(int levelType, ValueSliderEditPanel levelEditor) {
        // create a voltage units label
        JLabel label = new JLabel("V");

        label.setFont(GuiUtils.SETTING_VALUE_FONT);

        // group the label and the slider
        return GuiUtils.makeHorizontalBox(new JLabel(levelType + " Level:"), 6, levelEditor, 6, label);
    }

    private JComponent makeOutputTabPanel() {
        // The button label reads "Output ← Init", the escape being a left arrow.
        mInitToOutputButton = new JButton("Output \u2190 Init");
        mInitToOutputButton.addActionListener(this);

        // create the output table model
        mOutputTableModel = new DIOL_AllModesOutputTableModel(mDevice.getChannelNameLength());
        // The panel listens to its own table model so cell edits reach tableCellValueChanged.
        mOutputTableModel.addTableCellChangeListener(this);

        // create the output table
        mOutputTablePanel = new ChannelTablePanel(mOutputTableModel, new Dimension(0, 0));

        VerticalControlPanel panel = new VerticalControlPanel();

        panel.addControl(mInitToOutputButton);
        panel.addControl(mOutputTablePanel, 3, true, true);

        // return the full panel
        return panel;
    }

    /**
     * Creates the controls in display order: common layer controls, reference selector, zero and
     * one level rows, then the tab pane. Each interactive control registers this panel as its
     * listener, and the reference choices are all DacHysteresisMapping instances.
     */
    private void buildUI() {
        // add the known layer info
        addCommonLayerControls();

        // create the hysteresis reference selector
        mReferenceSelector = new LabeledComboBox("Reference:", DacHysteresisMapping.getAllInstances().toArray(new Object[0]));

        mReferenceSelector.addChangeListener(this);
        addControl(mReferenceSelector, 0, true);

        // create the zero level edit panel
        mZeroLevelEditor = new ValueSliderEditPanel(150, 4, 1);

        mZeroLevelEditor.addChangeListener(this);
        addControl(makeLevelPanel(0, mZeroLevelEditor));

        // create the one level edit panel
        mOneLevelEditor = new ValueSliderEditPanel(150, 4, 1);

        mOneLevelEditor.addChangeListener(this);
        addControl(makeLevelPanel(1, mOneLevelEditor));

        // character length of editable names
        int nameLength = mDevice.getChannelNameLength();

        // create the input table model
        mInputDataTableModel = new DIOL_InputValuesTableModel(nameLength);
        mInputDataTableModel.addTableCellChangeListener(this);

        // create the input table
        mInputTablePanel = new ChannelTablePanel(mInputDataTableModel);

        // makeOutputTabPanel also assigns mInitToOutputButton, mOutputTableModel and
        // mOutputTablePanel, which refresh uses, so it must run before the constructor's refresh.
        JComponent outputTab = makeOutputTabPanel();

        // create the tab pane
        mTabPane = new JTabbedPane();
        mTabPane.addTab("Input", mInputTablePanel);
        mTabPane.addTab("Output", outputTab);

        addControl(mTabPane, GridBagConstraints.BOTH, true, true);
    }

}
