/*
 * Shows a digital in/out layer: an input-levels pane when there are inputs, an Input tab with live
 * input values and editable names, and an Output tab listing each output channel's immediate, init
 * and shutdown values. refresh reads everything from the layer and sets which cells can be edited
 * from the parent module's access mode. User changes arrive through stateChanged,
 * tableCellValueChanged and actionPerformed, which write them to the layer. mIsRefreshing is
 * raised while the panel fills its own controls, so the events those updates fire are not written
 * back.
 */
package com.branorio.pdnaex.hwpanel.digital;

import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.digital.DigitalInOutLayer;
import com.branorio.pdnaex.hwpanel.ChannelTablePanel;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.pdnaex.hwpanel.InputSettingsPanel;
import com.branorio.ui.TableCellChangeEvent;
import com.branorio.ui.TableCellChangeListener;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Settings panel for digital in/out layers.
 */
public class DigitalInOutSettingsPanel extends DeviceLayerSettingsPanel implements InputSettingsPanel, ActionListener, ChangeListener, TableCellChangeListener {

    private DigitalInOutLayer mDevice;

    /**
     * Created only when the layer has input channels and null otherwise, so every use first checks
     * the input channel count.
     */
    private DIOL_InputLevelsPane mInputLevelsPane;

    private JTabbedPane mTabPane;

    private ChannelTablePanel mInputTablePanel;
    private ChannelTablePanel mOutputTablePanel;

    private JButton mInitToOutputButton;

    private boolean mIsRefreshing;

    private DIOL_InputValuesTableModel mInputDataTableModel;
    private DIOL_AllModesOutputTableModel mOutputTableModel;

    /**
     * Constructs settings panel for digital inputs.
     * @param device the device to monitor
     */
    public DigitalInOutSettingsPanel(DigitalInOutLayer device) {
        super(device);
        mDevice = device;
        // buildUI must come first, because refresh uses the models, panes and button it creates.
        buildUI();
        refresh();
    }

    @Override
    public void refresh() {
        super.refresh();

        mIsRefreshing = true;
        
        // Immediate output values can be edited in any access mode except RESTRICTED. Names and
        // init/shutdown values need FULL access and writable non-volatile memory.
        IomAccessMode accessMode = mDevice.getParentIoModule().getAccessMode();
        // input levels
        if(mDevice.getInputChannelCount() > 0) {
            mInputLevelsPane.setInputLevels(mDevice.getInputLevels());
            mInputLevelsPane.setEditable(accessMode == IomAccessMode.FULL);
        }

        // outputs
        mInitToOutputButton.setEnabled(accessMode != IomAccessMode.RESTRICTED);
        
        // stop any current table editing
        mOutputTablePanel.cancelTableEditing();

        // names
        mOutputTableModel.setNamesEditable((accessMode == IomAccessMode.FULL) && mDevice.getParentIoModule().isNVMemoryWritable());
        mOutputTableModel.setImmediateValuesEditable(accessMode != IomAccessMode.RESTRICTED);
        // init values
        mOutputTableModel.setInitSdValuesEditable((accessMode == IomAccessMode.FULL) && mDevice.getParentIoModule().isNVMemoryWritable());
        //init output tab
        mOutputTableModel.removeAllRows();
        // Output rows are rebuilt on every refresh, so they always match the current output
        // channel count and layer values. Input rows, below, are created once and then only
        // renamed.
        for(int i = 0; i < mDevice.getOutputChannelCount(); i++) {
            mOutputTableModel.addChannelRow(mDevice.getOutputChannelName(i), mDevice.getChannelImmediateValue(i), mDevice.getChannelInitValue(i), mDevice.getChannelShutdownValue(i));
        }
        
        // input tab
        if(mDevice.canReadInputData())
        {            
            mInputDataTableModel.setNamesEditable((accessMode == IomAccessMode.FULL) && mDevice.getParentIoModule().isNVMemoryWritable());
            // Input rows are filled only when the layer can read input data; otherwise the input
            // table stays empty.
            if(mInputDataTableModel.getRowCount() == 0) {
                for(int i = 0; i < mDevice.getInputChannelCount(); i++) {
                    mInputDataTableModel.addChannelRow(mDevice.getChannelName(i), "");
                }
            }
            else {
                // stop any current table editing
                mInputTablePanel.cancelTableEditing();
                for(int i = 0; i < mDevice.getInputChannelCount(); i++) {
                    mInputDataTableModel.setChannelName(i, mDevice.getChannelName(i));
                }
            }
        }
        mIsRefreshing = false;

        refreshInputs();
    }

    /**
     * Sync input values from device.
     */
    public void refreshInputs() {
        mIsRefreshing = true;

        // sync input data
        mInputDataTableModel.clearInputValues();
        if(mDevice.hasInputData()) {
            int[] values = mDevice.getInputData();
            for(int i = 0; i < values.length; i++) {
                mInputDataTableModel.setInputValue(i, values[i]);
            }
        }

        mIsRefreshing = false;
    }

    /**
     * Make sure "INPUT" tab is selected in tabbed pane.
     */
    public void showInputTab() {
        // The input table is added as a tab only when there are input channels. The guard keeps
        // setSelectedComponent from receiving a component that is not in the pane, which
        // JTabbedPane rejects with IllegalArgumentException.
        if(mDevice.getInputChannelCount() > 0) {
            mTabPane.setSelectedComponent(mInputTablePanel);
        }
    }

    // event methods

    // save input levels when the input levels pane changes
    // note that refresh() will set isRefreshing so that we don't resync levels on refresh
    @Override
    public void stateChanged(ChangeEvent event) {
        if(mIsRefreshing) {
            return;
        }

        if(event.getSource() == mInputLevelsPane) {
            // The pane's whole set of levels is written back in one call.
            mDevice.setInputLevels(mInputLevelsPane.getInputLevels());
        }
    }

    @Override
    public void tableCellValueChanged(TableCellChangeEvent event) {
        if(mIsRefreshing) {
            return;
        }

        // Column numbers are fixed here: 1 is the name in both tables, and 2 to 4 hold the output
        // values.
        int row = event.getRow();

        // handle input names and outputs configs
        if(event.getSource() == mInputDataTableModel) {
            // channel name column
            if(event.getColumn() == 1) {
                mDevice.setInputChannelName(row, mInputDataTableModel.getChannelName(row));
            }
        }
        else if(event.getSource() == mOutputTableModel) {
            switch(event.getColumn()) {
                case 1: // channel name
                    mDevice.setOutputChannelName(row, mOutputTableModel.getChannelName(row));
                    break;
                case 2: // immediate value
                    mDevice.setChannelImmediateValue(row, mOutputTableModel.getChannelImmediateValue(row));
                    break;
                case 3: // init value
                    mDevice.setChannelInitValue(row, mOutputTableModel.getChannelInitValue(row));
                    break;
                case 4: // shutdown value
                    mDevice.setChannelShutdownValue(row, mOutputTableModel.getChannelShutdownValue(row));
                    break;
            }
        }

        // resync UI after any name changes
        if(event.getColumn() == 1) {
            // Only name edits trigger a refresh, which also rebuilds the output rows. Value edits
            // leave the table as the user typed it.
            refresh();
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if(event.getSource() == mInitToOutputButton) {
            // Copies each output's init value into its immediate value, then refresh rebuilds the
            // rows to show them. refresh disables this button in RESTRICTED mode.
            for(int i = 0; i < mDevice.getOutputChannelCount(); i++) {
                mDevice.setChannelImmediateValue(i, mDevice.getChannelInitValue(i));
            }
            refresh();
            return;
        }
    }

    private JComponent makeOutputTabPanel() {
        mInitToOutputButton = new JButton("Output \u2190 Init");
        mInitToOutputButton.addActionListener(this);

        mOutputTableModel = new DIOL_AllModesOutputTableModel(mDevice.getChannelNameLength());
        mOutputTableModel.addTableCellChangeListener(this);
        mOutputTablePanel = new ChannelTablePanel(mOutputTableModel, new Dimension(0, 0));

        VerticalControlPanel panel = new VerticalControlPanel();
        panel.addControl(mInitToOutputButton);
        panel.addControl(mOutputTablePanel, 3, true, true);

        return panel;
    }

    private void buildUI() {
        addCommonLayerControls();

        // input levels
        if(mDevice.getInputChannelCount() > 0) {
            mInputLevelsPane = new DIOL_InputLevelsPane();
            // The pane reports changes to stateChanged, which saves them to the layer.
            mInputLevelsPane.setChangeListener(this);
            addControl(mInputLevelsPane, 2, true);
        }

        // input data
        int nameLength = mDevice.getChannelNameLength();
        // The input model is built even for a layer with no inputs, so refresh and refreshInputs
        // can use it without null checks.
        mInputDataTableModel = new DIOL_InputValuesTableModel(nameLength);
        mInputDataTableModel.addTableCellChangeListener(this);
        mInputTablePanel = new ChannelTablePanel(mInputDataTableModel);

        // output tab
        JComponent outputTabpanel = makeOutputTabPanel();

        mTabPane = new JTabbedPane();
        // Tabs are added only for the channel kinds the layer has, so a layer with neither gets an
        // empty pane.
        if(mDevice.getInputChannelCount() > 0) {
            mTabPane.addTab("Input", mInputTablePanel);
        }
        if(mDevice.getOutputChannelCount() > 0) {
            mTabPane.addTab("Output", outputTabpanel);
        }
        addControl(mTabPane, 1, true, true);
    }
}
