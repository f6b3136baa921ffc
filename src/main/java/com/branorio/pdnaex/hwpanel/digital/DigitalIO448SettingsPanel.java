/*
 * Lets the user view a digital input layer's per-channel readings, each shown as a digital value
 * and an analog value, and edit its input levels and channel names. refresh pushes the levels and
 * names from the device into the levels pane and the table, then refreshInputs reloads the
 * readings. The two callbacks write level and name edits back to the device, and both skip events
 * raised while mIsRefreshing is set.
 */
package com.branorio.pdnaex.hwpanel.digital;

import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.digital.DigitalIO448Layer;
import com.branorio.pdnaex.hwpanel.ChannelTablePanel;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.pdnaex.hwpanel.InputSettingsPanel;
import com.branorio.ui.TableCellChangeEvent;
import com.branorio.ui.TableCellChangeListener;

import java.awt.Dimension;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DigitalIO448SettingsPanel extends DeviceLayerSettingsPanel implements InputSettingsPanel, ChangeListener,
        TableCellChangeListener {

    private DigitalIO448Layer mDevice;
    private boolean mIsRefreshing;
    private ChannelTablePanel mInputTabPanel;
    private DIOL_InputLevelsPane mInputLevelsPane;
    private DI448_ValuesTableModel mInputDataTableModel;

    public DigitalIO448SettingsPanel(DigitalIO448Layer device) {
        super(device);
        mDevice = device;
        buildUI();
        refresh();
    }

    @Override
    public void refresh() {
        super.refresh();
        mIsRefreshing = true;

        IomAccessMode accessMode = mDevice.getParentIoModule().getAccessMode();

        // Done while the refresh flag is set, so any change event this raises is ignored by
        // stateChanged.
        mInputLevelsPane.setInputLevels(mDevice.getInputLevels());
        mInputLevelsPane.setEditable(accessMode == IomAccessMode.FULL);

        mInputTabPanel.cancelTableEditing();
        // Rows are created only once, on the first refresh.
        if (mInputDataTableModel.getRowCount() == 0) {
            for (int i = 0; i < mDevice.getChannelCount(); i++) {
                mInputDataTableModel.addChannelRow(mDevice.getChannelName(i), "", "");
            }
        }
        mInputDataTableModel.setNamesEditable(accessMode == IomAccessMode.FULL && mDevice.getParentIoModule()
                                                                                         .isNVMemoryWritable());
        // Names are rewritten on every refresh, including the one that just created the rows.
        for (int i = 0; i < mDevice.getChannelCount(); i++) {
            mInputDataTableModel.setChannelName(i, mDevice.getChannelName(i));
        }

        mIsRefreshing = false;

        refreshInputs();
    }

    public void refreshInputs() {
        mIsRefreshing = true;
        mInputDataTableModel.clearInputValues();
        if (mDevice.hasInputData()) {
            int[] digitalValues = mDevice.getDigitalInputData();
            double[] analogValues = mDevice.getAnalogInputData();
            // The digital and analog arrays are read in parallel, using the digital array's length
            // as the count.
            for (int i = 0; i < digitalValues.length; i++) {
                mInputDataTableModel.setInputValues(i, digitalValues[i], analogValues[i]);
            }
        }
        mIsRefreshing = false;
    }

    /**
     * The panel has no tab pane, so there is nothing to select.
     */
    @Override
    public void showInputTab() {
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        if (mIsRefreshing) {
            return;
        }
        if (event.getSource() == mInputLevelsPane) {
            // The pane's levels are written straight to the device without a refresh.
            mDevice.setInputLevels(mInputLevelsPane.getInputLevels());
        }
    }

    @Override
    public void tableCellValueChanged(TableCellChangeEvent event) {
        if (mIsRefreshing) {
            return;
        }
        int row = event.getRow();
        // Only the name column of the table is written back; a refresh then redisplays the stored
        // name.
        if (event.getSource() == mInputDataTableModel && event.getColumn() == 1) {
            mDevice.setChannelName(row, mInputDataTableModel.getChannelName(row));
            refresh();
        }
    }

    private void buildUI() {
        addCommonLayerControls();

        mInputLevelsPane = new DIOL_InputLevelsPane(false, false);
        // This registration routes level edits to stateChanged.
        mInputLevelsPane.setChangeListener(this);
        addControl(mInputLevelsPane, 0, true);

        mInputDataTableModel = new DI448_ValuesTableModel(mDevice.getChannelNameLength());
        mInputDataTableModel.addTableCellChangeListener(this);
        mInputTabPanel = new ChannelTablePanel(mInputDataTableModel, new Dimension(0, 0));
        addControl(mInputTabPanel, 3, true, true);
    }
}
