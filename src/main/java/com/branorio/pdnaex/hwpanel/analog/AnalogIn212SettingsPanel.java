/*
 * Edits an analog input layer through an input-range combo box and one channel table of names and
 * readings. The table has one row for each differential input channel. refresh copies the selected
 * range and the names from the layer, sets what is editable from the module's access mode, then
 * calls refreshInputs to load readings. Listener callbacks store range and name edits in the
 * layer. mIsRefreshing makes them ignore changes fired while the panel fills its controls.
 */
package com.branorio.pdnaex.hwpanel.analog;

import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.analog.AnalogIn212Layer;
import com.branorio.pdnaex.hwpanel.ChannelTablePanel;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.pdnaex.hwpanel.InputSettingsPanel;
import com.branorio.ui.TableCellChangeEvent;
import com.branorio.ui.TableCellChangeListener;
import com.branorio.ui.controlpanel.LabeledComboBox;

import java.awt.Dimension;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AnalogIn212SettingsPanel extends DeviceLayerSettingsPanel
									  implements InputSettingsPanel, ChangeListener, TableCellChangeListener {

	private AnalogIn212Layer mDevice;
    
    private LabeledComboBox mInputRangeEditor;
    private ChannelTablePanel mInputTabPanel;

    private AIL_ValuesTableModel mInputDataTableModel;

    private boolean mIsRefreshing;
    
    /**
     * Constructor
     */
    public AnalogIn212SettingsPanel(AnalogIn212Layer device) {
        super(device);

        mDevice = device;

        buildUI();
        refresh();
    }

    /**
     * Refresh the configuration values
     */
    public void refresh() {
        super.refresh();

        mIsRefreshing = true;
        
        // The range box is disabled only in RESTRICTED mode.
        IomAccessMode accessMode = mDevice.getParentIoModule().getAccessMode();

        mInputRangeEditor.setSelectedIndex(mDevice.getVoltageRangeIndex());
        mInputRangeEditor.setAllEnabled(accessMode != IomAccessMode.RESTRICTED);

        mInputTabPanel.cancelTableEditing();
        // Rows are created once, one per differential input channel, when the model is empty;
        // later refreshes only rename them.
        if (mInputDataTableModel.getRowCount() == 0) {
            for (int i = 0; i < mDevice.getDiffInputChanCount(); i++)
            	mInputDataTableModel.addChannelRow(mDevice.getChannelName(i), "");
        }
        // Names are editable only with FULL access and writable non-volatile memory.
        mInputDataTableModel.setNamesEditable(mDevice.getParentIoModule().getAccessMode() == IomAccessMode.FULL &&
        								 	  mDevice.getParentIoModule().isNVMemoryWritable());
        for (int i = 0; i < mDevice.getDiffInputChanCount(); i++)
            mInputDataTableModel.setChannelName(i, mDevice.getChannelName(i));

        mIsRefreshing = false;

        refreshInputs();
    }

    /**
     * Refresh the input values
     */
    public void refreshInputs() {
        mIsRefreshing = true;
        
        // Cleared first so that a layer without input data shows no old readings.
        mInputDataTableModel.clearInputValues();

        if (mDevice.hasInputData()) {
            double[] values = mDevice.getInputData();
            
            // Reading i goes to row i, so the array should not be longer than the differential
            // channel count used for the rows.
            for (int i = 0; i < values.length; i++)
                mInputDataTableModel.setInputValue(i, values[i]);
        }

        mIsRefreshing = false;
    }

    /**
     * No action; the table is shown directly, not in a tab.
     */
    public void showInputTab() {
    }

    /**
     * Handle change in value for a control.
     */
    public void stateChanged(ChangeEvent e) {
        if (mIsRefreshing)
            return;
        
        if (e.getSource() == mInputRangeEditor) {
            // The new range is stored without a refresh.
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
            // Any change in the table, in whatever column, is stored as that row's channel name.
            mDevice.setChannelName(row, mInputDataTableModel.getChannelName(row));
        }
    }
    
    private void buildUI() {
        addCommonLayerControls();

        mInputRangeEditor = new LabeledComboBox("Input Range:", mDevice.getVoltageRanges());
        mInputRangeEditor.addChangeListener(this);
        addControl(mInputRangeEditor, 0, true);

        mInputDataTableModel = new AIL_ValuesTableModel(mDevice.getChannelNameLength());
        // Display digits for this model are set to 6 and 6.
        mInputDataTableModel.setNumDigits(6, 6);
        mInputDataTableModel.addTableCellChangeListener(this);
        mInputTabPanel = new ChannelTablePanel(mInputDataTableModel, new Dimension(0, 0));
        addControl(mInputTabPanel, 3, true, true);
    }
}
