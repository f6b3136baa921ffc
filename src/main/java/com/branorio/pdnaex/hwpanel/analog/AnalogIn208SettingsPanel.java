/*
 * Edits one analog input layer through a settings panel with two excitation slider editors, an
 * input-range combo box and a channel table of names and live readings. The constructor builds the
 * controls and then calls refresh. refresh copies the layer's settings into the controls, sets
 * what is editable from the parent module's access mode, and ends by calling refreshInputs to load
 * readings. The listener callbacks write user edits back to the layer. While refresh or
 * refreshInputs is filling controls, mIsRefreshing is raised so that any change events fired then
 * are not written back.
 */
package com.branorio.pdnaex.hwpanel.analog;

import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.analog.AnalogIn208Layer;
import com.branorio.pdnaex.hwpanel.ChannelTablePanel;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.pdnaex.hwpanel.InputSettingsPanel;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.TableCellChangeEvent;
import com.branorio.ui.TableCellChangeListener;
import com.branorio.ui.ValueSliderEditPanel;
import com.branorio.ui.controlpanel.LabeledComboBox;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AnalogIn208SettingsPanel extends DeviceLayerSettingsPanel
                                      implements InputSettingsPanel, ChangeListener, TableCellChangeListener {
    /**
     * Same object handed to the superclass, kept under its concrete type so the layer-specific
     * getters and setters can be called.
     */
    private AnalogIn208Layer mDevice;
    
    private ValueSliderEditPanel mExciteAEditor;
    private ValueSliderEditPanel mExciteBEditor;
    private LabeledComboBox mInputRangeEditor;
    private ChannelTablePanel mInputTabPanel;

    private AIL_ValuesTableModel mInputDataTableModel;

    /**
     * True while refresh or refreshInputs writes into controls; stateChanged and
     * tableCellValueChanged return at once while it is set.
     */
    private boolean mIsRefreshing;
    
    /**
     * Constructor
     */
    public AnalogIn208SettingsPanel(AnalogIn208Layer device) {
        super(device);

        mDevice = device;

        // buildUI must come first, because refresh dereferences the editors and table model that
        // buildUI creates.
        buildUI();
        refresh();
    }

    /**
     * Refresh the configuration values
     */
    public void refresh() {
        super.refresh();

        mIsRefreshing = true;
        
        // Excitation editors need FULL access, while the range box is disabled only under
        // RESTRICTED, so other modes leave the range editable but not the excitation.
        IomAccessMode accessMode = mDevice.getParentIoModule().getAccessMode();

        mExciteAEditor.setUserValue(mDevice.getExcitationAValue());
        mExciteBEditor.setUserValue(mDevice.getExcitationBValue());
        mExciteAEditor.setEnabled(accessMode == IomAccessMode.FULL);
        mExciteBEditor.setEnabled(accessMode == IomAccessMode.FULL);
        
        mInputRangeEditor.setSelectedIndex(mDevice.getVoltageRangeIndex());
        mInputRangeEditor.setAllEnabled(accessMode != IomAccessMode.RESTRICTED);

        mInputTabPanel.cancelTableEditing();
        // Rows are added only when the model is empty, which is on the first refresh; later calls
        // just rename existing rows, so the row count stays at the channel count read that first
        // time.
        if (mInputDataTableModel.getRowCount() == 0) {
            for (int i = 0; i < mDevice.getChannelCount(); i++)
            	mInputDataTableModel.addChannelRow(mDevice.getChannelName(i), "");
        }
        // Names are editable only when the module has FULL access and its non-volatile memory is
        // writable; either condition failing locks them.
        mInputDataTableModel.setNamesEditable(mDevice.getParentIoModule().getAccessMode() == IomAccessMode.FULL &&
        								 	  mDevice.getParentIoModule().isNVMemoryWritable());
        for (int i = 0; i < mDevice.getChannelCount(); i++)
            mInputDataTableModel.setChannelName(i, mDevice.getChannelName(i));

        // Lowered before refreshInputs, which raises and lowers the flag itself.
        mIsRefreshing = false;

        refreshInputs();
    }

    /**
     * Refresh the input values
     */
    public void refreshInputs() {
        mIsRefreshing = true;
        
        // Clearing first means that a layer with no input data leaves the table without stale
        // readings.
        mInputDataTableModel.clearInputValues();

        if (mDevice.hasInputData()) {
            float[] values = mDevice.getInputData();
            
            // Value i goes to row i, so the data array is expected to have no more entries than
            // the table has rows.
            for (int i = 0; i < values.length; i++)
                mInputDataTableModel.setInputValue(i, values[i]);
        }
        
        mIsRefreshing = false;
    }

    /**
     * No action; the channel table is placed directly on the panel, not in a tab.
     */
    public void showInputTab() {
    }

    /**
     * Handle change in value for a control.
     */
    public void stateChanged(ChangeEvent e) {
        if (mIsRefreshing)
            return;
        
        // Each excitation change is stored and followed by a full refresh, which reads the stored
        // value back into the editor.
        if (e.getSource() == mExciteAEditor) {
            mDevice.setExcitationAValue(mExciteAEditor.getUserValue());
            refresh();
        }
        else if (e.getSource() == mExciteBEditor) {
            mDevice.setExcitationBValue(mExciteBEditor.getUserValue());
            refresh();
        }
        else if (e.getSource() == mInputRangeEditor) {
            // A range change is stored without a refresh.
            mDevice.setVoltageRangeIndex(mInputRangeEditor.getSelectedIndex());
        }
    }

    /**
     * Handle change in the input table
     */
    public void tableCellValueChanged(TableCellChangeEvent e) {
        if (mIsRefreshing)
            return;

        int row = e.getRow();
        
        if (e.getSource() == mInputDataTableModel) {
            // Every change from the table is stored as that row's channel name, whatever column
            // the event names.
            mDevice.setChannelName(row, mInputDataTableModel.getChannelName(row));
        }
    }

    /**
     * Builds a row of an "Excitation A:" or "Excitation B:" label, the editor and a "V" unit
     * label, with gaps of 6; pinning the minimum size to the preferred size keeps the slider from
     * shrinking in a narrow layout.
     */
    private JComponent makeExcitationPanel(char c, ValueSliderEditPanel editor) {
        editor.setMinimumSize(editor.getPreferredSize());

        JLabel unitsLabel = new JLabel("V");
        unitsLabel.setFont(GuiUtils.SETTING_VALUE_FONT);
        
        return GuiUtils.makeHorizontalBox(new JLabel("Excitation " + c + ":"),
                                          6, editor, 6, unitsLabel);
    }
    
    private void buildUI() {
        addCommonLayerControls();

        mExciteAEditor = new ValueSliderEditPanel(150, 5, 2);
		// Both excitation editors accept 1.50 to 10.00, shown in volts by the unit label.
		mExciteAEditor.setRange(1.50f, 10.00f);
		mExciteAEditor.addChangeListener(this);
        addControl(makeExcitationPanel('A', mExciteAEditor), 0, true);
        
        mExciteBEditor = new ValueSliderEditPanel(150, 5, 2);
		mExciteBEditor.setRange(1.50f, 10.00f);
		mExciteBEditor.addChangeListener(this);
        addControl(makeExcitationPanel('B', mExciteBEditor));

        mInputRangeEditor = new LabeledComboBox("Input Range:", mDevice.getVoltageRanges());
        mInputRangeEditor.addChangeListener(this);
        addControl(mInputRangeEditor, 0, true);

        // Name cells are sized by the layer's channel name length.
        mInputDataTableModel = new AIL_ValuesTableModel(mDevice.getChannelNameLength());
        mInputDataTableModel.addTableCellChangeListener(this);
        mInputTabPanel = new ChannelTablePanel(mInputDataTableModel, new Dimension(0, 0));
        addControl(mInputTabPanel, 3, true, true);
    }
}
