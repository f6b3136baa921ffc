/*
 * Lets the user view and edit a digital I/O layer's input readings, per-channel PWM settings,
 * output values and PWM period, using three tabbed channel tables, a period field and a button.
 * Edits reach the device through the listener callbacks. Most of them then call refresh(), which
 * rebuilds the PWM and output rows from the device and sets what is editable from the parent I/O
 * module's access mode and whether its NV memory is writable. The mIsRefreshing flag is shared
 * between refresh/refreshInputs and tableCellValueChanged, so that model updates made while
 * rebuilding are not written back to the device.
 */
package com.branorio.pdnaex.hwpanel.digital;

import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.digital.DigitalIO43XLayer;
import com.branorio.pdnaex.hwpanel.ChannelTablePanel;
import com.branorio.pdnaex.hwpanel.DeviceLayerChannelTableModel;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.pdnaex.hwpanel.InputSettingsPanel;
import com.branorio.pdnaex.hwpanel.analog.AIL_ValuesTableModel;
import com.branorio.ui.IntFormatter;
import com.branorio.ui.TableCellChangeEvent;
import com.branorio.ui.TableCellChangeListener;
import com.branorio.ui.controlpanel.LabeledFormattedTextField;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DigitalIO43XSettingsPanel extends DeviceLayerSettingsPanel implements ActionListener, ChangeListener,
        InputSettingsPanel,
        TableCellChangeListener {

    private DigitalIO43XLayer mDevice;
    private LabeledFormattedTextField mPwmPeriodField;
    private JTabbedPane mTabPane;
    private ChannelTablePanel mInputTablePanel;
    private ChannelTablePanel mPwmTablePanel;
    private ChannelTablePanel mOutputTablePanel;
    private AIL_ValuesTableModel mInputDataTableModel;
    private DIO43X_PwmTableModel mPwmTableModel;
    private DIOL_AllModesOutputTableModel mOutputTableModel;
    private JButton mInitToOutputButton;
    /**
     * True only while refresh or refreshInputs is rewriting the table models;
     * tableCellValueChanged returns early while it is set.
     */
    private boolean mIsRefreshing;

    public DigitalIO43XSettingsPanel(DigitalIO43XLayer device) {
        super(device);
        mDevice = device;
        // buildUI must come first, because refresh dereferences every control and model that
        // buildUI creates.
        buildUI();
        refresh();
    }

    @Override
    public void refresh() {
        super.refresh();
        mIsRefreshing = true;
        IomAccessMode accessMode = mDevice.getParentIoModule().getAccessMode();

        // Only FULL access may change the PWM period.
        mPwmPeriodField.setAllEnabled(accessMode == IomAccessMode.FULL);
        mPwmPeriodField.setValue(mDevice.getPwmPeriod());

        // Copying init values to the outputs is allowed in any mode except RESTRICTED.
        mInitToOutputButton.setEnabled(accessMode != IomAccessMode.RESTRICTED);

        // Stops any in-progress cell edit before the rows below are removed and re-added.
        mPwmTablePanel.cancelTableEditing();
        // Channel names are stored in NV memory, so renaming needs both FULL access and writable
        // NV memory.
        mPwmTableModel.setNamesEditable(accessMode == IomAccessMode.FULL && mDevice.getParentIoModule()
                                                                                   .isNVMemoryWritable());
        mPwmTableModel.setValuesEditable(accessMode == IomAccessMode.FULL);
        mPwmTableModel.removeAllRows();
        for (int i = 0; i < mDevice.getChannelCount(); i++) {
            mPwmTableModel.addChannelRow(mDevice.getChannelName(i), mDevice.getChannelPwmSettings(i));
        }

        mOutputTablePanel.cancelTableEditing();
        mOutputTableModel.setNamesEditable(accessMode == IomAccessMode.FULL && mDevice.getParentIoModule()
                                                                                      .isNVMemoryWritable());
        // Immediate output values follow the same rule as the copy button, while init and shutdown
        // values also need writable NV memory.
        mOutputTableModel.setImmediateValuesEditable(accessMode != IomAccessMode.RESTRICTED);
        mOutputTableModel.setInitSdValuesEditable(accessMode == IomAccessMode.FULL && mDevice.getParentIoModule()
                                                                                             .isNVMemoryWritable());
        mOutputTableModel.removeAllRows();
        for (int i = 0; i < mDevice.getChannelCount(); i++) {
            mOutputTableModel.addChannelRow(mDevice.getChannelName(i),
                                            mDevice.getChannelImmediateValue(i),
                                            mDevice.getChannelInitValue(i),
                                            mDevice.getChannelShutdownValue(i));
        }

        // The duration limit is 255 periods, scaled to ms once the period reaches 1000 μs; for
        // example, a 2000 μs period gives 510000 μs, shown as 510 ms, while a 500 μs period gives
        // 127500 μs. Integer division truncates, so a 1001 μs period gives 255 ms.
        int durationMax = 255 * mDevice.getPwmPeriod();
        String durationUnits = "\u03BCs";
        if (mDevice.getPwmPeriod() >= 1000) {
            durationMax /= 1000;
            durationUnits = "ms";
        }
        mPwmTableModel.setDurationMax(durationMax);
        mPwmTablePanel.setColumnTitle(4, "Duration (" + durationUnits + ")");

        mInputDataTableModel.setNamesEditable(accessMode == IomAccessMode.FULL && mDevice.getParentIoModule()
                                                                                         .isNVMemoryWritable());
        // Input rows are created only on the first refresh, and later calls just rename the
        // existing rows.
        if (mInputDataTableModel.getRowCount() == 0) {
            for (int i = 0; i < mDevice.getChannelCount(); i++) {
                mInputDataTableModel.addChannelRow(mDevice.getChannelName(i), "");
            }
        } else {
            mInputTablePanel.cancelTableEditing();
            for (int i = 0; i < mDevice.getChannelCount(); i++) {
                mInputDataTableModel.setChannelName(i, mDevice.getChannelName(i));
            }
        }

        mIsRefreshing = false;

        // Called after the flag is cleared, since refreshInputs sets and clears it itself.
        refreshInputs();
    }

    /**
     * Clears every input cell, then, if the device has data, writes each value into the row with
     * the same index; without data the cells stay cleared.
     */
    public void refreshInputs() {
        mIsRefreshing = true;
        mInputDataTableModel.clearInputValues();
        if (mDevice.hasInputData()) {
            float[] values = mDevice.getInputData();
            for (int i = 0; i < values.length; i++) {
                mInputDataTableModel.setInputValue(i, values[i]);
            }
        }
        mIsRefreshing = false;
    }

    @Override
    public void showInputTab() {
        mTabPane.setSelectedComponent(mInputTablePanel);
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        // After the period is written, refresh recomputes the PWM duration limit and column title
        // from it.
        if (event.getSource() == mPwmPeriodField) {
            mDevice.setPwmPeriod(((Number) mPwmPeriodField.getValue()).intValue());
            refresh();
        }
    }

    @Override
    public void tableCellValueChanged(TableCellChangeEvent event) {
        // Ignores events caused by refresh's own model updates.
        if (mIsRefreshing) {
            return;
        }
        int row = event.getRow();
        // Column 1 is the name column in all three models, so this branch runs first and serves a
        // rename from any tab; refresh then shows the new name in the other tables.
        if (event.getColumn() == 1) {
            mDevice.setChannelName(row, ((DeviceLayerChannelTableModel) event.getSource()).getChannelName(row));
            refresh();
        } else if (event.getSource() == mPwmTableModel) {
            // Any other PWM column replaces the channel's whole PWM settings.
            mDevice.setChannelPwmSettings(row, mPwmTableModel.getChannelSettings(row));
            refresh();
        } else if (event.getSource() == mOutputTableModel) {
            // Output columns 2, 3 and 4 map to the immediate, init and shutdown values; these are
            // written without a refresh, and other columns are ignored.
            switch (event.getColumn()) {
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
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == mInitToOutputButton) {
            // Copies each channel's init value into its immediate value, then refreshes so the
            // output table shows the result.
            for (int i = 0; i < mDevice.getChannelCount(); i++) {
                mDevice.setChannelImmediateValue(i, mDevice.getChannelInitValue(i));
            }
            refresh();
        }
    }

    /**
     * Sets mOutputTableModel and mOutputTablePanel as a side effect, and buildUI relies on them
     * afterwards; it returns the button stacked above the output table.
     */
    private JComponent makeOutputTabPanel() {
        mInitToOutputButton = new JButton("Output \u2190 Init");
        mInitToOutputButton.addActionListener(this);
        mOutputTableModel = new DIOL_AllModesOutputTableModel(mDevice.getChannelNameLength());
        mOutputTableModel.addTableCellChangeListener(this);
        mOutputTablePanel = new ChannelTablePanel(mOutputTableModel, new java.awt.Dimension(0, 0));
        VerticalControlPanel panel = new VerticalControlPanel();
        panel.addControl(mInitToOutputButton);
        panel.addControl(mOutputTablePanel, 3, true, true);
        return panel;
    }

    private void buildUI() {
        addCommonLayerControls();

        mPwmPeriodField = new LabeledFormattedTextField("PWM Period", 6, new IntFormatter(false, 1, 100000), "\u03BCs");
        mPwmPeriodField.setValueHorizontalAlignment(JTextField.TRAILING);
        // With this registration, edits to the period reach stateChanged.
        mPwmPeriodField.addChangeListener(this);
        addControl(mPwmPeriodField, 0, true);

        int maxChannelNameLength = mDevice.getChannelNameLength();
        mInputDataTableModel = new AIL_ValuesTableModel(maxChannelNameLength);
        mInputDataTableModel.addTableCellChangeListener(this);
        mInputTablePanel = new ChannelTablePanel(mInputDataTableModel);

        mPwmTableModel = new DIO43X_PwmTableModel(maxChannelNameLength);
        mPwmTableModel.addTableCellChangeListener(this);
        mPwmTablePanel = new ChannelTablePanel(mPwmTableModel, true);
        final JComponent outputTabPanel = makeOutputTabPanel();

        // The input and output tables copy the PWM table's row height so all three tabs match.
        mInputTablePanel.setTableRowHeight(mPwmTablePanel.getTableRowHeight());
        mOutputTablePanel.setTableRowHeight(mPwmTablePanel.getTableRowHeight());

        mTabPane = new JTabbedPane();
        mTabPane.addTab("Input", mInputTablePanel);
        mTabPane.addTab("PWM", mPwmTablePanel);
        mTabPane.addTab("Output", outputTabPanel);
        addControl(mTabPane, 1, true, true);
    }
}
