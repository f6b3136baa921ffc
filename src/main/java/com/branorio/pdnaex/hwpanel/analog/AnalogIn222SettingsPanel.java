/*
 * Shows RTD input channels in one table that holds each channel's name, raw and converted
 * readings, and configuration: mode, RTD unit, RTD type and R0 value. A button copies channel 0's
 * configuration to every channel. refresh updates names, then calls refreshConfiguration and then
 * refreshInputs, each raising mIsRefreshing while it writes. Table edits go to the layer. When the
 * layer rejects a value, the error is shown and the panel refreshed, so the table returns to the
 * layer's stored settings.
 */
package com.branorio.pdnaex.hwpanel.analog;

import com.branorio.pdnaex.ErrorReporter;
import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.analog.AI222_ChannelSettings;
import com.branorio.pdnaex.hwmodel.analog.AnalogIn222Layer;
import com.branorio.pdnaex.hwpanel.ChannelTablePanel;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.pdnaex.hwpanel.InputSettingsPanel;
import com.branorio.ui.TableCellChangeEvent;
import com.branorio.ui.TableCellChangeListener;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AnalogIn222SettingsPanel extends DeviceLayerSettingsPanel
                                      implements ActionListener, InputSettingsPanel, ChangeListener, TableCellChangeListener {
    private AnalogIn222Layer mDevice;
    
    private ChannelTablePanel mInputTabPanel;

    private AIL_RtdValuesTableModel mInputDataTableModel;

    private JButton mCopyChannelButton;
    
    private boolean mIsRefreshing;
    
    /**
     * Constructor
     */
    public AnalogIn222SettingsPanel(AnalogIn222Layer device) {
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

        // Raised only for the name update; refreshConfiguration and refreshInputs set and clear
        // the flag themselves.
        mIsRefreshing = true;

        mInputTabPanel.cancelTableEditing();
        // Rows are added once, one per differential input channel, and only renamed on later
        // calls.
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

        refreshConfiguration();
        refreshInputs();
    }

    /**
     * Refresh the input values
     */
    public void refreshInputs() {
        mIsRefreshing = true;
        
        mInputDataTableModel.clearInputValues();

        // Raw and converted readings come as parallel arrays; row i gets rawData[i] and values[i],
        // so rawData must be at least as long as values.
        if (mDevice.hasInputData()) {
            int[] rawData = mDevice.getRawInputData();
            double[] values = mDevice.getInputData();
            
            for (int i = 0; i < values.length; i++)
                mInputDataTableModel.setInputValue(i, rawData[i], values[i]);
        }

        mIsRefreshing = false;
    }

    /*
     * Refresh the configuration values
     */
    public void refreshConfiguration() {
        mIsRefreshing = true;
        
        // Cleared first; if the configuration has not been read from the device, the cells stay
        // empty and their editability is left unchanged.
        mInputDataTableModel.clearConfigurationValues();

        // Configuration cells follow the same rule as names: writable memory and FULL access.
        boolean writeable = mDevice.getParentIoModule().isNVMemoryWritable() &&
                            mDevice.getParentIoModule().getAccessMode() == IomAccessMode.FULL;
        
        if( mDevice.wasConfigRead() ) {
            AI222_ChannelSettings[] values = mDevice.getChannelSettings();

            // Row i gets mode, RTD unit, RTD type and R0 value from the settings of channel i.
            for (int i=0; i<values.length; i++) {
                mInputDataTableModel.setTableValues(i, values[i].getMode(), values[i].getRtdUnit(), values[i].getRtdType(), values[i].getR0Value() );
            }
            mInputDataTableModel.setValuesEditable(writeable);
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
        
    }

    /**
     * Handle change in the input table
     */
    public void tableCellValueChanged(TableCellChangeEvent e) {
        if (mIsRefreshing)
            return;

        boolean refreshPanel = false;
        // Channel names are edited in column 1 and configuration in columns 3 to 7; changes in any
        // other column leave the layer and panel untouched.
        int row = e.getRow();
        
        if (e.getSource() == mInputDataTableModel) {
            AIL_RtdValuesTableModel tableModel = mInputDataTableModel;

            try {
                if (e.getColumn() == 1) {
                    mDevice.setChannelName(row, tableModel.getChannelName(row));
                    refreshPanel = true;
                }
                else if (e.getColumn() == 3 ||
                         e.getColumn() == 4 ||
                         e.getColumn() == 5 ||
                         e.getColumn() == 6 ||
                         e.getColumn() == 7) {
                    // Whichever configuration column changed, all four settings of the row are
                    // sent together, so the layer sees a consistent set.
                    mDevice.setChannelSettings(row,
                            tableModel.getConfigurationMode(row),
                            tableModel.getRtdUnits(row),
                            tableModel.getRtdType(row),
                            tableModel.getR0Value(row));
                    refreshPanel = true;
                }

                // Update the settings panel to reflect any changes made.
                if (refreshPanel)
                    refresh();
            }
            catch (IllegalArgumentException ex) {
                // The layer rejected a value; after the message, refresh reads the stored settings
                // back into the table, discarding the bad entry.
                ErrorReporter.show(ErrorReporter.msgForBadParameter(ex));
                refresh();
            }
            catch (Exception ex) {
                // Any other failure is reported the same way and also resynchronised by a refresh.
                ErrorReporter.show(ErrorReporter.msgForUnknownError(ex));
                refresh();
            }
        }
    }

    /**
     * Handle button clicks
     */
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();

        if (src == mCopyChannelButton) {
            // Copy channel 0 settings to all channels
            AI222_ChannelSettings[] values = mDevice.getChannelSettings();
            
            // The loop starts at 0, so channel 0 is also re-sent its own settings.
            for (int i=0; i<values.length; i++) {
            	mDevice.setChannelSettings(i,
                    values[0].getMode(),
                    values[0].getRtdUnit(),
                    values[0].getRtdType(),
                    values[0].getR0Value());
            }            
            // Reloads the table so every row shows the copied settings.
            refresh();
        }
    }
    
    private void buildUI() {
        addCommonLayerControls();

        mCopyChannelButton = new JButton("Ch0 \u2192 All Channels");
        mCopyChannelButton.addActionListener(this);
        addControl(mCopyChannelButton, 0, true);

        // One model carries names, readings and configuration, so configuration edits arrive
        // through the same table listener.
        mInputDataTableModel = new AIL_RtdValuesTableModel(mDevice.getChannelNameLength());
        mInputDataTableModel.setNumDigits(3, 3);
        mInputDataTableModel.addTableCellChangeListener(this);
        mInputTabPanel = new ChannelTablePanel(mInputDataTableModel, new Dimension(0, 0));
        addControl(mInputTabPanel, 3, true, true);
    }
}
