/*
 * Builds and maintains a Swing settings panel for a digital I/O layer that has only an input tab
 * and an output tab, each listing every channel with a derived label and an editable name. Both
 * tables take their row count and names from the same getChannelCount and getChannelName calls, so
 * a rename entered in either table changes the same channel. The constructor runs buildUI, then
 * refresh. Edits reach the device through tableCellValueChanged and actionPerformed, each followed
 * by a full refresh, while mIsRefreshing makes the listeners ignore events raised as the controls
 * are filled.
 */
package com.branorio.pdnaex.hwpanel.digital;

import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.digital.DigitalIO416Layer;
import com.branorio.pdnaex.hwpanel.ChannelTablePanel;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.pdnaex.hwpanel.InputSettingsPanel;
import com.branorio.pdnaex.hwpanel.analog.AIL_ValuesTableModel;
import com.branorio.ui.TableCellChangeEvent;
import com.branorio.ui.TableCellChangeListener;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class DigitalIO416SettingsPanel extends DeviceLayerSettingsPanel implements InputSettingsPanel, ActionListener, TableCellChangeListener {

    private DigitalIO416Layer mDevice;
    private JTabbedPane mTabPane;
    private ChannelTablePanel mInputTablePanel;
    private ChannelTablePanel mOutputTablePanel;
    private AIL_ValuesTableModel mInputDataTableModel;
    private DIOL_AllModesOutputTableModel mOutputTableModel;
    private JButton mInitToOutputButton;
    /**
     * True only while refresh or refreshInputs is loading the controls; tableCellValueChanged
     * returns early while it is set.
     */
    private boolean mIsRefreshing;

    public DigitalIO416SettingsPanel(DigitalIO416Layer device) {
        super(device);
        mDevice = device;
        buildUI();
        refresh();
    }

    /**
     * Channels are taken in pairs: the pair number is channel / 2, and even indexes are Hi while
     * odd ones are Lo. For example, 0 gives "D0 Hi", 1 gives "D0 Lo" and 5 gives "D2 Lo".
     */
    private String getChannelLabel(int channel) {
        return "D" + (channel / 2) + (channel % 2 == 0 ? " Hi" : " Lo");
    }

    @Override
    public void refresh() {
        super.refresh();

        mIsRefreshing = true;

        IomAccessMode accessMode = mDevice.getParentIoModule().getAccessMode();

        // refresh output channels
        mInitToOutputButton.setEnabled(accessMode != IomAccessMode.RESTRICTED);

        // stop any current cell editing if we are possibly changing the names
        mOutputTablePanel.cancelTableEditing();

        // configure the output table
        mOutputTableModel.setNamesEditable(accessMode == IomAccessMode.FULL && mDevice.getParentIoModule().isNVMemoryWritable());
        // Immediate values are editable unless access is RESTRICTED; names and init and shutdown
        // values need FULL access and writable NV memory.
        mOutputTableModel.setImmediateValuesEditable(accessMode != IomAccessMode.RESTRICTED);
        mOutputTableModel.setInitSdValuesEditable(accessMode == IomAccessMode.FULL && mDevice.getParentIoModule().isNVMemoryWritable());

        // show the output channel names and values
        mOutputTableModel.removeAllRows();

        // Output rows are rebuilt on every refresh, one per channel, with row index equal to
        // channel index so edits can be written back by row.
        for (int channel = 0; channel < mDevice.getChannelCount(); channel++) {
            mOutputTableModel.addChannelRow(getChannelLabel(channel),
                    mDevice.getChannelName(channel),
                    mDevice.getChannelImmediateValue(channel),
                    mDevice.getChannelInitValue(channel),
                    mDevice.getChannelShutdownValue(channel));
        }
        // show the input channel names
        mInputDataTableModel.setNamesEditable(accessMode == IomAccessMode.FULL && mDevice.getParentIoModule().isNVMemoryWritable());

        // Input rows are created only on the first refresh; afterwards only their names are
        // updated, which keeps the rows and their value column.
        if (mInputDataTableModel.getRowCount() == 0) {
            for (int channel = 0; channel < mDevice.getChannelCount(); channel++) {
                mInputDataTableModel.addChannelRow(getChannelLabel(channel), mDevice.getChannelName(channel), "");
            }
        }
        else {
            // stop any current cell editing if we are possibly changing the names
            mInputTablePanel.cancelTableEditing();

            for (int channel = 0; channel < mDevice.getChannelCount(); channel++) {
                mInputDataTableModel.setChannelName(channel, mDevice.getChannelName(channel));
            }
        }
        // Cleared before refreshInputs, which manages the flag itself.
        mIsRefreshing = false;

        refreshInputs();
    }

    /**
     * Clears the input value column, then, if the device has data, puts each float value into the
     * row with the same index.
     */
    public void refreshInputs() {
        // show the input values
        mIsRefreshing = true;
        mInputDataTableModel.clearInputValues();

        if (mDevice.hasInputData()) {
            float[] inputValues = mDevice.getInputData();

            for (int i = 0; i < inputValues.length; i++) {
                mInputDataTableModel.setInputValue(i, inputValues[i]);
            }
        }
        mIsRefreshing = false;
    }

    public void showInputTab() {
        mTabPane.setSelectedComponent(mInputTablePanel);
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

        // Only the name column, 1, is written back from the input table; it uses the same
        // setChannelName as the output table.
        if (event.getSource() == mInputDataTableModel) {
            if (event.getColumn() == 1) {
                mDevice.setChannelName(row, mInputDataTableModel.getChannelName(row));
            }
        }
        else if (event.getSource() == mOutputTableModel) {
            // Column 1 is the name, 2 the immediate value, 3 the init value and 4 the shutdown
            // value; other columns change nothing.
            switch (event.getColumn()) {
                case 1:
                    mDevice.setChannelName(row, mOutputTableModel.getChannelName(row));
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

        // Every edit that passes the guard triggers a full refresh, whatever the table or column,
        // so a rename in one table also appears in the other.
        refresh();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == mInitToOutputButton) {
            // Copies each channel's init value into its immediate value, then refreshes so the
            // output table shows the result.
            for (int channel = 0; channel < mDevice.getChannelCount(); channel++) {
                mDevice.setChannelImmediateValue(channel, mDevice.getChannelInitValue(channel));
            }
            refresh();
        }
    }

    /**
     * Also assigns mInitToOutputButton, mOutputTableModel and mOutputTablePanel, which refresh
     * reads, so it must run from buildUI before the first refresh.
     */
    private JComponent makeOutputTabPanel() {
        mInitToOutputButton = new JButton("Output \u2190 Init");
        mInitToOutputButton.addActionListener(this);

        // create the output table model
        mOutputTableModel = new DIOL_AllModesOutputTableModel(mDevice.getChannelNameLength(), true);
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
     * Creates the common layer controls, the input table, which registers this panel as its
     * listener, and the output tab, then places both tables in a tab pane with the Input tab
     * first.
     */
    private void buildUI() {
        // add the known layer info
        addCommonLayerControls();

        // character length of editable names
        int nameLength = mDevice.getChannelNameLength();

        // create the input table model
        mInputDataTableModel = new AIL_ValuesTableModel(nameLength);
        mInputDataTableModel.addTableCellChangeListener(this);

        // create the input table
        mInputTablePanel = new ChannelTablePanel(mInputDataTableModel);

        JComponent outputTabPanel = makeOutputTabPanel();

        // create the tab pane
        mTabPane = new JTabbedPane();
        mTabPane.addTab("Input", mInputTablePanel);
        mTabPane.addTab("Output", outputTabPanel);

        addControl(mTabPane, GridBagConstraints.BOTH, true, true);
    }

}
