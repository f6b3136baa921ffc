/*
 * Edits an analog input layer that has per-channel settings. The panel has an input-range combo
 * box and a tabbed pane with two tables. The Input table holds names and readings. The
 * Configuration table holds names and a settings object for each channel. refresh copies layer
 * state into both tables, derives editability from the module's access mode and non-volatile
 * memory, then calls refreshInputs. Edits flow back to the layer through the listener callbacks,
 * which mIsRefreshing silences while the panel fills its own controls. A name edited in either
 * table is stored and followed by a refresh, so both tables show it.
 */
package com.branorio.pdnaex.hwpanel.analog;

import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.analog.AnalogIn211Layer;
import com.branorio.pdnaex.hwpanel.ChannelTablePanel;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.pdnaex.hwpanel.InputSettingsPanel;
import com.branorio.ui.TableCellChangeEvent;
import com.branorio.ui.TableCellChangeListener;
import com.branorio.ui.controlpanel.LabeledComboBox;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AnalogIn211SettingsPanel extends DeviceLayerSettingsPanel
                                      implements InputSettingsPanel, ChangeListener, TableCellChangeListener {
    private AnalogIn211Layer mDevice;
    
    private JTabbedPane mTabPane;
    private LabeledComboBox mInputRangeEditor;
    private ChannelTablePanel mInputTabPanel;
    private ChannelTablePanel mConfigTabPanel;

    private AI211_ValuesTableModel mInputDataTableModel;
    private AI211_ConfigTableModel mConfigTableModel;

    private boolean mIsRefreshing;
    
    /**
     * Constructor
     */
    public AnalogIn211SettingsPanel(AnalogIn211Layer device) {
        super(device);

        mDevice = device;

        buildUI();
        refresh();
    }

    /**
     * Refresh the configuration values
     */
    @Override
    public void refresh() {
        super.refresh();

        mIsRefreshing = true;
        
        // RESTRICTED disables the range box; settings values need FULL; names also need writable
        // non-volatile memory.
        IomAccessMode accessMode = mDevice.getParentIoModule().getAccessMode();

        mInputRangeEditor.setSelectedIndex(mDevice.getVoltageRangeIndex());
        mInputRangeEditor.setAllEnabled(accessMode != IomAccessMode.RESTRICTED);

        mConfigTabPanel.cancelTableEditing();
        // The slider range is set from the layer's drive-current range before the rows are
        // rebuilt.
        mConfigTableModel.setSliderRange(mDevice.getDriveCurrentRange());
        mConfigTableModel.setNamesEditable(accessMode == IomAccessMode.FULL && mDevice.getParentIoModule().isNVMemoryWritable());
        mConfigTableModel.setValuesEditable(accessMode == IomAccessMode.FULL);
        // Configuration rows are rebuilt from scratch on every refresh, so they always match the
        // layer's current names and settings.
        mConfigTableModel.removeAllRows();
        for (int i = 0; i < mDevice.getChannelCount(); i++)
            mConfigTableModel.addChannelRow(mDevice.getChannelName(i), mDevice.getChannelSettings(i));


        mInputTabPanel.cancelTableEditing();
        // Input rows, by contrast, are created only once, when the model is empty, and afterwards
        // only renamed.
        if (mInputDataTableModel.getRowCount() == 0) {
            for (int i = 0; i < mDevice.getChannelCount(); i++)
                mInputDataTableModel.addChannelRow(mDevice.getChannelName(i));
        }
        mInputDataTableModel.setNamesEditable(mDevice.getParentIoModule().getAccessMode() == IomAccessMode.FULL &&
                                              mDevice.getParentIoModule().isNVMemoryWritable());
        for (int i = 0; i < mDevice.getChannelCount(); i++)
            mInputDataTableModel.setChannelName(i, mDevice.getChannelName(i));

        
        mIsRefreshing = false;

        refreshInputs();
    }

    /**
     * Refresh the input values
     */
    public void refreshInputs() {
        mIsRefreshing = true;
        
        mInputDataTableModel.clearInputValues();

        if (mDevice.hasInputData()) {
            // Readings are fetched one channel at a time, so the row count used here is the
            // layer's channel count.
            for (int i = 0; i < mDevice.getChannelCount(); i++) {
                mInputDataTableModel.setInputValue(i, mDevice.getInputValues(i));
            }
        }

        mIsRefreshing = false;
    }

    public void showInputTab() {
    	// Brings the Input tab to the front.
    	mTabPane.setSelectedComponent(mInputTabPanel);
    }

    /**
     * Handle change in value for a control.
     */
    public void stateChanged(ChangeEvent e) {
        if (mIsRefreshing)
            return;
        
         if (e.getSource() == mInputRangeEditor) {
            mDevice.setVoltageRangeIndex(mInputRangeEditor.getSelectedIndex());
        }
     }

    /**
     * Handle change in the input/config tables
     */
    public void tableCellValueChanged(TableCellChangeEvent e) {
        if (mIsRefreshing)
            return;

        int row = e.getRow();
        
        if (e.getSource() == mInputDataTableModel) {
        	// Only column 1, the name column, is written back from the input table; changes in
        	// other columns are ignored.
        	if (e.getColumn() == 1) {
        		mDevice.setChannelName(row, mInputDataTableModel.getChannelName(row));
        	}
        }
        else if (e.getSource() == mConfigTableModel) {
        	if (e.getColumn() == 1) {
        		mDevice.setChannelName(row, mConfigTableModel.getChannelName(row));
        	} else {
        		mDevice.setChannelSettings(row, mConfigTableModel.getChannelSettings(row));
        	}
        }
        
        // A name change triggers refresh, so the new name appears in the other table too; settings
        // edits skip the refresh.
        if (e.getColumn() == 1) {
        	refresh();
        }
    }

    private void buildUI() {
        addCommonLayerControls();

        mInputRangeEditor = new LabeledComboBox("Input Range:", mDevice.getVoltageRanges());
        mInputRangeEditor.addChangeListener(this);
        addControl(mInputRangeEditor, 0, true);

        // Both tables use the same name length, so a name fits equally in either.
        int channelNameLen = mDevice.getChannelNameLength();
        
        mInputDataTableModel = new AI211_ValuesTableModel(channelNameLen);
        mInputDataTableModel.addTableCellChangeListener(this);
        mInputTabPanel = new ChannelTablePanel(mInputDataTableModel);

        mConfigTableModel = new AI211_ConfigTableModel(channelNameLen);
        mConfigTableModel.addTableCellChangeListener(this);
        mConfigTabPanel = new ChannelTablePanel(mConfigTableModel);

        // The input table takes the configuration table's row height so rows line up when
        // switching tabs.
        mInputTabPanel.setTableRowHeight(mConfigTabPanel.getTableRowHeight());

        mTabPane = new JTabbedPane();
        mTabPane.addTab("Input", mInputTabPanel);
        mTabPane.addTab("Configuration", mConfigTabPanel);
        addControl(mTabPane, 1, true, true);
    }
}
