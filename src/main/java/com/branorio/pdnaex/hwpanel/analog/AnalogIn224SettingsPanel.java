/*
 * Shows and edits an analog input layer's settings: an input-range combo box and two tabbed
 * channel tables, one for measured input values and one for DC excitation levels. refresh() copies
 * device state into the widgets. While it runs, mIsRefreshing is set so that cell-change events
 * raised by the repopulation are not written back. refreshInputs() updates only the measured
 * values. User edits come back through stateChanged and tableCellValueChanged and go straight into
 * the device. A channel-name edit triggers a full refresh so both tables show the new name.
 */
package com.branorio.pdnaex.hwpanel.analog;

import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.analog.AnalogIn224Layer;
import com.branorio.pdnaex.hwpanel.ChannelTablePanel;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.pdnaex.hwpanel.InputSettingsPanel;
import com.branorio.ui.TableCellChangeEvent;
import com.branorio.ui.TableCellChangeListener;
import com.branorio.ui.controlpanel.LabeledComboBox;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AnalogIn224SettingsPanel extends DeviceLayerSettingsPanel
        implements InputSettingsPanel, ChangeListener, TableCellChangeListener
{
    private AnalogIn224Layer   mDevice;

    private LabeledComboBox mInputRangeEditor;

    private JTabbedPane mTabPane;

    private ChannelTablePanel mInputTabPanel;
    private ChannelTablePanel mExcitationTabPanel;
    private AIL_ValuesTableModel mInputDataTableModel;
    private AOL_ValuesTableModel mExcitationTableModel;

    /**
     * Raised while the panel itself writes into the table models; tableCellValueChanged returns
     * early when it is set, so programmatic updates are not pushed back to the device.
     */
    private boolean mIsRefreshing;

    public AnalogIn224SettingsPanel(AnalogIn224Layer device)
    {
        super(device);
        mDevice = device;
        // buildUI must run first because refresh dereferences the combo box, tab panels and table
        // models created there.
        buildUI();
        refresh();
    }

    @Override
    public void refresh()
    {
        super.refresh();

        mIsRefreshing = true;

        IomAccessMode access_mode = mDevice.getParentIoModule().getAccessMode();

        mInputRangeEditor.setSelectedIndex(mDevice.getVoltageRangeIndex());
        // The range selector stays usable in every access mode except RESTRICTED, while table
        // editing below needs FULL.
        mInputRangeEditor.setAllEnabled(access_mode != IomAccessMode.RESTRICTED);

        // Excitation range in volts
        float minValue = 0.0F;
        float maxValue = 10.0F;

        // Drops any in-progress cell edit before the rows are removed and rebuilt.
        mExcitationTabPanel.cancelTableEditing();
        // The excitation model works in relative slider positions from 0 to 1 over this 0 to 10 V
        // span, so 2.5 V becomes (2.5 - 0) / (10 - 0) = 0.25.
        mExcitationTableModel.setSliderMinAndMax(minValue, maxValue);
        // Names need FULL access and writable non-volatile memory; excitation values need only
        // FULL access.
        mExcitationTableModel.setNamesEditable(access_mode == IomAccessMode.FULL && mDevice.getParentIoModule().isNVMemoryWritable());
        mExcitationTableModel.setValuesEditable(access_mode == IomAccessMode.FULL);
        // Excitation rows are rebuilt on every refresh, whereas input rows are created once and
        // afterwards only renamed.
        mExcitationTableModel.removeAllRows();
        for (int i = 0; i < mDevice.getChannelCount(); i++)
        {
            mExcitationTableModel.addChannelRow("AIn" + i, mDevice.getChannelName(i), (mDevice.getExcitationValue(i) - minValue) / (maxValue - minValue));
        }

        mInputTabPanel.cancelTableEditing();
        // Rows are added only when the table is empty, which is the first refresh; later calls
        // update names in place.
        if (mInputDataTableModel.getRowCount() == 0)
        {
            for (int i = 0; i < mDevice.getChannelCount(); i++)
            {
                mInputDataTableModel.addChannelRow(mDevice.getChannelName(i), "");
            }
        }

        mInputDataTableModel.setNamesEditable(mDevice.getParentIoModule().getAccessMode() == IomAccessMode.FULL && mDevice.getParentIoModule().isNVMemoryWritable());
        for (int i = 0; i < mDevice.getChannelCount(); i++)
        {
            mInputDataTableModel.setChannelName(i, mDevice.getChannelName(i));
        }

        mIsRefreshing = false;

        // Runs after the flag is cleared because refreshInputs raises and clears it itself.
        refreshInputs();
    }

    public void refreshInputs()
    {
        mIsRefreshing = true;

        // Clearing first leaves the value column empty when the device has no data, instead of
        // showing the previous readings.
        mInputDataTableModel.clearInputValues();
        if (mDevice.hasInputData())
        {
            float[] input_data = mDevice.getInputData();
            for (int i = 0; i < input_data.length; i++)
            {
                mInputDataTableModel.setInputValue(i, input_data[i]);
            }
        }
        mIsRefreshing = false;
    }

    @Override
    public void showInputTab()
    {
        mTabPane.setSelectedComponent(mInputTabPanel);
    }

    @Override
    public void stateChanged(ChangeEvent e)
    {
        if (e.getSource() == mInputRangeEditor)
        {
            // The selected index refers to the list from getVoltageRanges that the combo box was
            // built from.
            mDevice.setVoltageRangeIndex(mInputRangeEditor.getSelectedIndex());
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
        // Column 1 is the name column in both models; other input-table columns are not written
        // back.
        if (e.getSource() == mInputDataTableModel && e.getColumn() == 1)
        {
            mDevice.setChannelName(row, mInputDataTableModel.getChannelName(row));
        }
        else if (e.getSource() == mExcitationTableModel)
        {
            if (e.getColumn() == 1)
            {
                mDevice.setChannelName(row, mExcitationTableModel.getChannelName(row));
            }
            else
            {
                // Inverse of the mapping in refresh: a relative position of 0.25 gives 0 + (10 -
                // 0) * 0.25 = 2.5 V.
                float minValue = 0.0F;
                float maxValue = 10.0F;
                float relativeValue = mExcitationTableModel.getChannelRelativeValue(row);
                mDevice.setExcitationValue(row, minValue + (maxValue - minValue) * relativeValue);
            }
        }
        // A name edit in either table refreshes both, so the other table picks up the new name;
        // excitation value edits skip this.
        if (e.getColumn() == 1)
        {
            refresh();
        }
    }

    private void buildUI()
    {
        addCommonLayerControls();

        mInputRangeEditor = new LabeledComboBox("Input Range:", mDevice.getVoltageRanges());
        mInputRangeEditor.addChangeListener(this);
        addControl(mInputRangeEditor, 0, true);

        int nameLength = mDevice.getChannelNameLength();

        mInputDataTableModel = new AIL_ValuesTableModel(nameLength);
        mInputDataTableModel.addTableCellChangeListener(this);
        mInputTabPanel = new ChannelTablePanel(mInputDataTableModel);

        mExcitationTableModel = new AOL_ValuesTableModel(nameLength, "DC Excitation");
        mExcitationTableModel.addTableCellChangeListener(this);
        mExcitationTabPanel = new ChannelTablePanel(mExcitationTableModel);

        // Gives the input table the excitation table's row height so the two tabs look alike.
        mInputTabPanel.setTableRowHeight(mExcitationTabPanel.getTableRowHeight());

        mTabPane = new JTabbedPane();
        mTabPane.addTab("Input", mInputTabPanel);
        mTabPane.addTab("Excitation", mExcitationTabPanel);
        addControl(mTabPane, 1, true, true);

    }
}
