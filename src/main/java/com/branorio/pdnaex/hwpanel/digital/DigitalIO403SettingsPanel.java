/*
 * Shows and edits the settings of a DigitalIO403Layer in five tabbed channel tables: live input
 * values, immediate output values, port direction, and the initialization and shutdown settings.
 * refresh rebuilds the tables from the device. It decides what is editable from the parent I/O
 * module's access mode and from whether its non-volatile memory is writable. Edits arrive through
 * tableCellValueChanged, which writes them to the device and refreshes when a name or a setting
 * that other tabs depend on has changed. mIsRefreshing stops the events raised by the panel's own
 * table updates from being written back to the device.
 */
package com.branorio.pdnaex.hwpanel.digital;

import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.digital.DigitalIO403Layer;
import com.branorio.pdnaex.hwpanel.ChannelTablePanel;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.pdnaex.hwpanel.InputSettingsPanel;
import com.branorio.ui.TableCellChangeEvent;
import com.branorio.ui.TableCellChangeListener;

import javax.swing.JTabbedPane;

public class DigitalIO403SettingsPanel extends DeviceLayerSettingsPanel
    implements InputSettingsPanel, TableCellChangeListener
{
    private DigitalIO403Layer mDevice;
    private JTabbedPane mTabPane;
    private ChannelTablePanel mInputTabPanel,mImmediateTabPanel,mConfigTabPanel,mInitTabPanel,mShutdownTabPanel;
    private DIO403_ValuesTableModel mInputTableModel;
    private DIO403_OutputTableModel mImmediateTableModel;
    private DIO403_ConfigTableModel mConfigTableModel;
    private DIO403_InitSdTableModel mInitTableModel, mShutdownTableModel;
    private boolean mIsRefreshing;

    public DigitalIO403SettingsPanel(DigitalIO403Layer device){
        super(device);
        this.mDevice = device;
        buildUI();
        refresh();
    }

    public void refresh(){
        super.refresh();
        
        // Set after super.refresh, so events raised while the tables below are rebuilt are ignored
        // by tableCellValueChanged.
        mIsRefreshing = true;

        IomAccessMode accessMode = mDevice.getParentIoModule().getAccessMode();

        // Initialization tab
        mInitTabPanel.cancelTableEditing();
        // Names and initialization values are editable only with FULL access and writable
        // non-volatile memory; the shutdown tab uses the same rule.
        mInitTableModel.setNamesEditable((accessMode == IomAccessMode.FULL && mDevice.getParentIoModule().isNVMemoryWritable()));
        mInitTableModel.setValuesEditable((accessMode == IomAccessMode.FULL && mDevice.getParentIoModule().isNVMemoryWritable()));
        mInitTableModel.removeAllRows();
        for(int i=0;i<mDevice.getPortCount();i++)
        {
            mInitTableModel.addPortRow(mDevice.getChannelName(i),mDevice.getPortInitSettings(i));
        }

        // Shutdown tab
        mShutdownTabPanel.cancelTableEditing();
        mShutdownTableModel.setNamesEditable((accessMode == IomAccessMode.FULL && mDevice.getParentIoModule().isNVMemoryWritable()));
        mShutdownTableModel.setValuesEditable((accessMode == IomAccessMode.FULL && mDevice.getParentIoModule().isNVMemoryWritable()));
        mShutdownTableModel.removeAllRows();
        for(int i=0;i<mDevice.getPortCount();i++)
        {
            mShutdownTableModel.addPortRow(mDevice.getChannelName(i),mDevice.getPortShutdownSettings(i));
        }

        // Configuration tab
        mConfigTabPanel.cancelTableEditing();
        mConfigTableModel.setNamesEditable((accessMode == IomAccessMode.FULL && mDevice.getParentIoModule().isNVMemoryWritable()));
        // Port direction needs FULL access but, unlike names, does not need writable non-volatile
        // memory.
        mConfigTableModel.setValuesEditable((accessMode == IomAccessMode.FULL));
        mConfigTableModel.removeAllRows();
        for(int i=0;i<mDevice.getPortCount();i++)
        {
            mConfigTableModel.addPortRow(mDevice.getChannelName(i),mDevice.isPortInput(i));
        }

        // Immediate tab
        mImmediateTabPanel.cancelTableEditing();
        mImmediateTableModel.setNamesEditable((accessMode == IomAccessMode.FULL && mDevice.getParentIoModule().isNVMemoryWritable()));
        // Immediate output values can be edited under any access mode except RESTRICTED.
        mImmediateTableModel.setValuesEditable(accessMode != IomAccessMode.RESTRICTED);
        mImmediateTableModel.removeAllRows();
        // The array is read for every port, so it must have at least getPortCount entries.
        int[] portValues = mDevice.getImmediateValues();
        for(int i=0;i<mDevice.getPortCount();i++)
        {
            mImmediateTableModel.addPortRow(mDevice.getChannelName(i),portValues[i]);
            // Each output row is marked with the port's direction from the device, so direction
            // changes made in the Configuration tab show here after a refresh.
            mImmediateTableModel.setPortIsInput(i,mDevice.isPortInput(i));
        }

        mInputTableModel.setNamesEditable(
                (mDevice.getParentIoModule().getAccessMode() == IomAccessMode.FULL && mDevice.getParentIoModule().isNVMemoryWritable()));
        // The input table is filled only once. Later refreshes update only its names, and
        // refreshInputs reloads its values.
        if (mInputTableModel.getRowCount() == 0){
            for(int i=0;i<mDevice.getPortCount();i++)
            {
                mInputTableModel.addPortRow(mDevice.getChannelName(i));
            }
        } else {
            mInputTabPanel.cancelTableEditing();
            for(int i=0;i<mDevice.getPortCount();i++)
            {
                mInputTableModel.setChannelName(i,mDevice.getChannelName(i));
            }
        }

        mIsRefreshing = false;

        // Called after the flag is cleared, because refreshInputs sets and clears the flag itself.
        refreshInputs();
    }

    public void refreshInputs(){
        mIsRefreshing = true;
        // Values are blanked first, so if the device has no input data the tab shows empty cells.
        mInputTableModel.clearInputValues();
        if (mDevice.hasInputData()){
            int[] values = mDevice.getInputData();
            for(int i=0;i<mDevice.getPortCount();i++)
            {
                mInputTableModel.setInputValue(i,values[i]);
            }
        }
        mIsRefreshing = false;
    }

    public void showInputTab(){
        mTabPane.setSelectedComponent(this.mInputTabPanel);
    }

    public void tableCellValueChanged(TableCellChangeEvent evt)
    {
        if (mIsRefreshing){
            return;
        }

        boolean refreshUI = false;
        int row = evt.getRow();
        int col = evt.getColumn();

        if (evt.getSource() == mInitTableModel)
        {
            // Column 1 is the channel name in every table. The name is stored on the device, and
            // the check at the end refreshes all tabs so the new name appears in each of them.
            if (col == 1)
            {
                mDevice.setChannelName(row,mInitTableModel.getChannelName(row));
            }
            else
            {
                mDevice.setPortInitSettings(row,mInitTableModel.getPortSettings(row));
                // Setting refreshUI rebuilds the tables from the device after an initialization or
                // shutdown change.
                refreshUI = true;
            }
        }
        else if (evt.getSource() == mShutdownTableModel)
        {
            if (col == 1)
            {
                mDevice.setChannelName(row,mShutdownTableModel.getChannelName(row));
            }
            else
            {
                mDevice.setPortShutdownSettings(row,mShutdownTableModel.getPortSettings(row));
                refreshUI = true;
            }
        }
        else if (evt.getSource() == mConfigTableModel)
        {
            if (col == 1)
            {
                mDevice.setChannelName(row,mConfigTableModel.getChannelName(row));
            }
            else
            {
                mDevice.setPortIsInput(row,mConfigTableModel.getPortSettings(row));
                // A direction change refreshes at once, because the Output tab's per-port input
                // flag depends on it. The final check does not refresh again, since col is not 1
                // and refreshUI stays false.
                refresh();
            }
        }
        else if (evt.getSource() == mInputTableModel)
        {
            // Only name edits are taken from the input table; its value column is not written to
            // the device.
            if (col == 1)
            {
                mDevice.setChannelName(row,mInputTableModel.getChannelName(row));
            }
        }  
        else if (evt.getSource() == mImmediateTableModel)
        {
            if (col == 1)
            {
                mDevice.setChannelName(row,mImmediateTableModel.getChannelName(row));
            }
            else
            {
                // Immediate values are written without a refresh, so the table keeps showing what
                // was entered.
                mDevice.setPortImmediateValues(row,
                                               mImmediateTableModel.getPortValues(row));
            }
        }
        // For example, renaming row 3 in any table gives col 1 and a full refresh, while editing
        // an immediate value in column 2 gives no refresh.
        if ((col == 1) || (refreshUI))
        {
            refresh();
        }
    }

    /**
     * Every table model registers this panel as its cell-change listener, so a single handler
     * serves all five tabs and tells them apart by the event source.
     */
    private void buildUI(){
        addCommonLayerControls();

        //Table pane for displaying input values
        mInputTableModel = new DIO403_ValuesTableModel(mDevice.getChannelNameLength(),mDevice.getDataSize());
        mInputTableModel.addTableCellChangeListener(this);
        mInputTabPanel = new ChannelTablePanel(mInputTableModel);

        //Table pane for interfacing with immediate values
        mImmediateTableModel = new DIO403_OutputTableModel(mDevice.getChannelNameLength(),mDevice.getDataSize());
        mImmediateTableModel.addTableCellChangeListener(this);
        mImmediateTabPanel = new ChannelTablePanel(mImmediateTableModel);

        // Table pane to display port configuration settings
        mConfigTableModel = new DIO403_ConfigTableModel(mDevice.getChannelNameLength());
        mConfigTableModel.addTableCellChangeListener(this);
        mConfigTabPanel = new ChannelTablePanel(mConfigTableModel);

        // Table pane to display initialization table
        mInitTableModel = new DIO403_InitSdTableModel(mDevice.getChannelNameLength(),mDevice.getDataSize());
        mInitTableModel.addTableCellChangeListener(this);
        mInitTabPanel = new ChannelTablePanel(mInitTableModel);

        // Table panel to display shutdown settings
        mShutdownTableModel = new DIO403_InitSdTableModel(mDevice.getChannelNameLength(),mDevice.getDataSize());
        mShutdownTableModel.addTableCellChangeListener(this);
        mShutdownTabPanel = new ChannelTablePanel(mShutdownTableModel);

        mTabPane = new JTabbedPane();
        mTabPane.addTab("Input",mInputTabPanel);
        mTabPane.addTab("Output",mImmediateTabPanel);
        mTabPane.addTab("Configuration",mConfigTabPanel);
        mTabPane.addTab("Initialization",mInitTabPanel);
        mTabPane.addTab("Shutdown",mShutdownTabPanel);
        addControl(mTabPane,1,true,true);
        
    }
}
