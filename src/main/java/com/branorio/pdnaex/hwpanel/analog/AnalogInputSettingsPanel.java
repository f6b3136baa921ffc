/*
 * Settings panel for a general analog input layer. buildUI picks the table model once from
 * supportsDiffModeToggle: an AIL_DiffOptionInputTableModel with per-channel differential flags and
 * an "all channels" checkbox, or a plain AIL_ValuesTableModel. The casts in refresh and
 * refreshInputs depend on that same test. refresh() copies the voltage range, channel names and
 * differential flags into the widgets while mIsRefreshing suppresses listener writes, then
 * refreshInputs() fills in the measured values. User changes return through the range combo box,
 * the checkbox and table-cell events.
 */
package com.branorio.pdnaex.hwpanel.analog;

import com.branorio.daqlib.AnalogValueRange;
import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.analog.AnalogInputLayer;
import com.branorio.pdnaex.hwpanel.DeviceLayerChannelTableModel;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.pdnaex.hwpanel.InputSettingsPanel;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.TableCellChangeEvent;
import com.branorio.ui.TableCellChangeListener;
import com.branorio.ui.controlpanel.LabeledComboBox;
import com.branorio.ui.controlpanel.LabeledTextDisplay;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AnalogInputSettingsPanel extends DeviceLayerSettingsPanel
        implements InputSettingsPanel, ChangeListener, ItemListener, TableCellChangeListener
{
    private AnalogInputLayer mDevice;
    private LabeledComboBox mInputRangeEditor;

    private JTable mInputDataTable;
    private DeviceLayerChannelTableModel mInputDataTableModel;
    /**
     * Created only when the device supports the differential toggle; otherwise it stays null, so
     * every use is behind that same test.
     */
    private JCheckBox mAllChansDiffCheck;

    private boolean mIsRefreshing;

    public AnalogInputSettingsPanel(AnalogInputLayer device)
    {
        super(device);
        mDevice = device;

        buildUI();
        refresh();
    }

    @Override
    public void refresh()
    {
        super.refresh();
        mIsRefreshing = true;

        IomAccessMode access_mode = mDevice.getParentIoModule().getAccessMode();

        mInputRangeEditor.setValue(mDevice.getVoltageRange());
        // Enabled in every access mode except RESTRICTED.
        mInputRangeEditor.setAllEnabled(access_mode != IomAccessMode.RESTRICTED);
        GuiUtils.cancelTableEditing(mInputDataTable);
        // Only the plain model needs rows added here, and only on the first refresh. The
        // diff-option model is sized from the channel count when it is constructed.
        if (mInputDataTableModel.getRowCount() == 0 && (!mDevice.supportsDiffModeToggle()))
        {
            AIL_ValuesTableModel table_model = (AIL_ValuesTableModel)mInputDataTableModel;
            for (int i = 0; i < mDevice.getChannelCount(); i++)
            {
                // Model 535 has a cold-junction compensation channel at index 16
                if ((mDevice.getModelNumber() == 535) && (i == 16))
                {
                    table_model.addChannelRow("CJC", mDevice.getChannelName(i), "");
                }
                else
                {
                    table_model.addChannelRow(mDevice.getChannelName(i), "");
                }
            }
        }

        // Names are editable only with FULL access and writable non-volatile memory.
        mInputDataTableModel.setNamesEditable(mDevice.getParentIoModule().getAccessMode() == IomAccessMode.FULL && mDevice.getParentIoModule().isNVMemoryWritable());
        for (int i = 0; i < mDevice.getChannelCount(); i++)
        {
            mInputDataTableModel.setChannelName(i, mDevice.getChannelName(i));
        }
        if (mDevice.supportsDiffModeToggle())
        {
            updateAllChanDiffCheckbox();
            // Only the first getDiffOptChannelCount channels have a differential flag; any rows
            // after them are left alone.
            for (int i = 0; i < mDevice.getDiffOptChannelCount(); i++)
            {
                ((AIL_DiffOptionInputTableModel)mInputDataTableModel).setChannelIsDiff(i, mDevice.isChannelDifferential(i));
            }
        }

        mIsRefreshing = false;
        // Runs after the flag is cleared because refreshInputs raises and clears it itself.
        refreshInputs();
    }

    public void refreshInputs()
    {
        mIsRefreshing = true;
        if (mDevice.supportsDiffModeToggle())
        {
            AIL_DiffOptionInputTableModel table_model = (AIL_DiffOptionInputTableModel)mInputDataTableModel;
            // Cleared first so the table shows no stale readings when the device has no data.
            table_model.clearInputValues();
            if (mDevice.hasInputData())
            {
                List<AnalogInputLayer.InputValue> input_data_array = mDevice.getInputData();
                for (AnalogInputLayer.InputValue input_value : input_data_array)
                {
                    // Each value is placed by the channel it carries, not by its position in the
                    // list.
                    table_model.setInputValue(input_value.getChannel(), input_value.getValue());
                }
            }
        }
        else
        {
            AIL_ValuesTableModel table_model = (AIL_ValuesTableModel)mInputDataTableModel;
            table_model.clearInputValues();
            if (mDevice.hasInputData())
            {
                List<AnalogInputLayer.InputValue> input_data_array = mDevice.getInputData();
                for (AnalogInputLayer.InputValue input_value : input_data_array)
                {
                    table_model.setInputValue(input_value.getChannel(), input_value.getValue());
                }
            }
        }
        mIsRefreshing = false;
    }

    @Override
    public void showInputTab()
    {

    }

    private void updateAllChanDiffCheckbox()
    {
        // Becomes false at the first single-ended channel: flags true, false stop at i = 1. With
        // zero diff-capable channels it stays true and the box is checked.
        boolean all_diff = true;
        for (int i = 0; i < mDevice.getDiffOptChannelCount(); i++)
        {
            if (mDevice.isChannelDifferential(i) == false)
            {
                all_diff = false;
                break;
            }
        }
        mAllChansDiffCheck.setSelected(all_diff);
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        // Without this guard, setSelected in updateAllChanDiffCheckbox would trigger a write of
        // the checkbox state to every channel.
        if (mIsRefreshing)
        {
            return;
        }

        if (e.getSource() == mAllChansDiffCheck)
        {
            // Sets or clears every diff-capable channel at once; refresh then redraws the per-row
            // flags.
            for (int i = 0; i < mDevice.getDiffOptChannelCount(); i++)
            {
                mDevice.setChannelIsDiff(i, mAllChansDiffCheck.isSelected());
            }
            refresh();
        }
    }

    @Override
    public void stateChanged(ChangeEvent e)
    {
        if (e.getSource() == mInputRangeEditor)
        {
            // The cast matches because the combo box was built from the AnalogValueRange list
            // returned by getValidVoltageRanges.
            mDevice.setVoltageRange((AnalogValueRange)mInputRangeEditor.getValue());
        }
    }

    @Override
    public void tableCellValueChanged(TableCellChangeEvent e)
    {
        if (mIsRefreshing)
        {
            return;
        }

        int row = e.getRow();
        if (e.getSource() == mInputDataTableModel)
        {
            // Column 1 is the name; when the toggle is supported, any other column is treated as
            // the differential flag.
            if (e.getColumn() == 1)
            {
                mDevice.setChannelName(row, mInputDataTableModel.getChannelName(row));
            }
            else if (mDevice.supportsDiffModeToggle())
            {
                AIL_DiffOptionInputTableModel table_model = (AIL_DiffOptionInputTableModel)mInputDataTableModel;
                mDevice.setChannelIsDiff(row, table_model.isChannelDiff(row));
                // Raised only around the checkbox update so the itemStateChanged it causes returns
                // early, instead of writing the checkbox state to every channel.
                mIsRefreshing = true;
                updateAllChanDiffCheckbox();
                mIsRefreshing = false;
            }
        }
    }

    private void buildUI()
    {
        addCommonLayerControls();

        List<AnalogValueRange> valid_ranges = mDevice.getValidVoltageRanges();

        mInputRangeEditor = new LabeledComboBox("Input Range:", valid_ranges);
        mInputRangeEditor.addChangeListener(this);

        // With a single valid range, a read-only display is shown instead. The combo box is still
        // created so refresh can set it, but it is not added to the panel. get(0) requires at
        // least one range.
        if (valid_ranges.size() > 1)
        {
            addControl(mInputRangeEditor, 0, true);
        }
        else
        {
            LabeledTextDisplay single_range_display = new LabeledTextDisplay("Input Range:");
            single_range_display.setValue(valid_ranges.get(0));
            addControl(single_range_display, 0, true);
        }

        if (mDevice.supportsDiffModeToggle())
        {
            mAllChansDiffCheck = new JCheckBox("Use Differential Mode For All Channels");
            GuiUtils.adjustToggleButtonInsets(mAllChansDiffCheck);
            mAllChansDiffCheck.addItemListener(this);
            addControl(mAllChansDiffCheck, 0, true);
        }

        mInputDataTableModel = (mDevice.supportsDiffModeToggle())
                ? new AIL_DiffOptionInputTableModel(mDevice.getChannelNameLength(), mDevice.getChannelCount(), mDevice.getDiffOptChannelCount())
                : new AIL_ValuesTableModel(mDevice.getChannelNameLength());
        mInputDataTable = new JTable(mInputDataTableModel);
        mInputDataTableModel.setupTable(mInputDataTable);
        mInputDataTableModel.addTableCellChangeListener(this);
        JScrollPane scrollPane = new JScrollPane(mInputDataTable);
        GuiUtils.resizeScrollPaneToContents(scrollPane);
        addControl(scrollPane, 3, (!mDevice.supportsDiffModeToggle()), true);
    }
}
