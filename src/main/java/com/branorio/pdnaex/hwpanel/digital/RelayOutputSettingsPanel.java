/*
 * Shows and edits the settings of a relay output layer as tabbed tables: an Output tab always,
 * plus Input and Limits tabs only when the device model number is 1122. buildUI creates the tables
 * and buttons and registers this panel as the listener for cell edits and button clicks. refresh
 * loads device state into the table models and sets what is editable from the parent IO module's
 * access mode. Cell edits flow back through tableCellValueChanged, which writes the changed column
 * to the device. The shared mIsRefreshing flag keeps model updates made during a refresh from
 * being written back.
 */
package com.branorio.pdnaex.hwpanel.digital;

import com.branorio.pdnaex.AboutBox;
import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.digital.RelayOutputLayer;
import com.branorio.pdnaex.hwpanel.ChannelTablePanel;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.pdnaex.hwpanel.InputSettingsPanel;
import com.branorio.ui.TableCellChangeEvent;
import com.branorio.ui.TableCellChangeListener;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class RelayOutputSettingsPanel extends DeviceLayerSettingsPanel implements InputSettingsPanel, ActionListener, TableCellChangeListener {
    private RelayOutputLayer mDevice;
    private JTabbedPane mTabPane;
    private ChannelTablePanel mInputTablePanel;
    private ChannelTablePanel mLimitsTablePanel;
    private ChannelTablePanel mOutputTablePanel;
    /**
     * The input and limits models and panels stay null unless buildUI sees model number 1122, so
     * each use of them is guarded by a null check.
     */
    private DIO462_AdcInputTableModel mInputTableModel;
    private DIO462_LimitsConfigTableModel mLimitsTableModel;
    private DIOL_AllModesOutputTableModel mOutputTableModel;
    private JButton mInitToOutputButton;
    private JButton mOutputToInitButton;
    private JButton mShutdownToOutputButton;
    private JButton mOutputToShutdownButton;
    private JButton mCopyDo0ToAllButton;
    /**
     * True while refresh or refreshInputs fill the models, so cell change events raised by those
     * updates are ignored by tableCellValueChanged instead of being written back to the device.
     */
    private boolean mIsRefreshing;

    public RelayOutputSettingsPanel(RelayOutputLayer device) {
        super(device);
        mDevice = device;
        // buildUI must run before refresh, because refresh enables the buttons and fills the
        // output model that buildUI creates.
        buildUI();
        refresh();
    }

    public void refresh() {
        super.refresh();
        mIsRefreshing = true;

        IomAccessMode iomAccessMode = mDevice.getParentIoModule().getAccessMode();
        // Only RESTRICTED disables the five copy buttons; every other access mode enables them.
        boolean canChangeValues = (iomAccessMode != IomAccessMode.RESTRICTED);
        mInitToOutputButton.setEnabled(canChangeValues);
        mOutputToInitButton.setEnabled(canChangeValues);
        mShutdownToOutputButton.setEnabled(canChangeValues);
        mOutputToShutdownButton.setEnabled(canChangeValues);
        mCopyDo0ToAllButton.setEnabled(canChangeValues);

        if (mLimitsTablePanel != null) {
            // Editing is cancelled before the model is refilled, so no cell is mid-edit while its
            // data is replaced.
            mLimitsTablePanel.cancelTableEditing();
            // Names need FULL access and writable NV memory, while limit values need only FULL
            // access.
            mLimitsTableModel.setNamesEditable((iomAccessMode == IomAccessMode.FULL) && mDevice.getParentIoModule().isNVMemoryWritable());
            mLimitsTableModel.setValuesEditable(iomAccessMode == IomAccessMode.FULL);
            mLimitsTableModel.populate(mDevice.getChannelNames(), mDevice.getRangeLimits());
        }

        // mOutputTablePanel is always created in buildUI(), so no null check is needed.
        mOutputTablePanel.cancelTableEditing();
        mOutputTableModel.setNamesEditable((iomAccessMode == IomAccessMode.FULL) && mDevice.getParentIoModule().isNVMemoryWritable());
        // Immediate values are editable in any mode but RESTRICTED, while init and shutdown
        // values, like names, also need FULL access and writable NV memory; for example, a mode
        // that is neither FULL nor RESTRICTED can edit only the immediate column.
        mOutputTableModel.setImmediateValuesEditable(iomAccessMode != IomAccessMode.RESTRICTED);
        mOutputTableModel.setInitSdValuesEditable((iomAccessMode == IomAccessMode.FULL) && mDevice.getParentIoModule().isNVMemoryWritable());
        mOutputTableModel.populate(mDevice.getChannelNames(), mDevice.getImmediateOutputValues(), mDevice.getInitOutputValues(), mDevice.getShutdownOutputValues());

        if (mInputTableModel != null) {
            mInputTableModel.setNamesEditable((iomAccessMode == IomAccessMode.FULL) && mDevice.getParentIoModule().isNVMemoryWritable());
            // An empty input model is filled once with the channel names; later refreshes only
            // update each row's name rather than refilling the whole model.
            if (mInputTableModel.getRowCount() == 0) {
                if (mInputTableModel.getClass() == DIO462_AdcInputTableModel.class) {
                    mInputTableModel.populate(mDevice.getChannelNames());
                }
            } else {
                mInputTablePanel.cancelTableEditing();
                for (int i = 0; i < mDevice.getChannelCount(); ++i) {
                    mInputTableModel.setChannelName(i, mDevice.getChannelName(i));
                }
            }
        }
        mIsRefreshing = false;

        // Called after the flag is cleared, since refreshInputs sets and clears the flag itself.
        refreshInputs();
    }

    public void refreshInputs() {
        // When the device cannot read input data, the input table is left untouched.
        if (!mDevice.canReadInputData()) {
            return;
        }
        mIsRefreshing = true;
        if ((mInputTableModel != null) && (mInputTableModel.getClass() == DIO462_AdcInputTableModel.class)) {
            // Old readings are cleared first, so the table shows no values when the device has no
            // input data, rather than stale ones.
            mInputTableModel.clearInputValues();
            if (mDevice.hasInputData()) {
                mInputTableModel.populateValues(mDevice.getAdcInputData());
            }
        }
        mIsRefreshing = false;
    }

    /**
     * Does nothing when there is no Input tab, that is, for models other than 1122.
     */
    public void showInputTab() {
        if (mInputTableModel != null) {
            mTabPane.setSelectedComponent(mInputTablePanel);
        }
    }

    /**
     * Finds the changed model and column and writes that model's whole array for the column to the
     * device; limits edits go to names for column 1 and to range limits for any other column, and
     * output columns outside 1 to 4 are ignored.
     */
    public void tableCellValueChanged(TableCellChangeEvent evt) {
        if (mIsRefreshing) {
            return;
        }
        if (evt.getSource() == mInputTableModel) {
            mDevice.setChannelNames(mInputTableModel.getChannelNames());
        } else if (evt.getSource() == mLimitsTableModel) {
            if (evt.getColumn() == 1) {
                mDevice.setChannelNames(mLimitsTableModel.getChannelNames());
            } else {
                mDevice.setRangeLimits(mLimitsTableModel.getValues());
            }
        } else if (evt.getSource() == mOutputTableModel) {
            switch (evt.getColumn()) {
            case 1:
                mDevice.setChannelNames(mOutputTableModel.getChannelNames());
                break;
            case 2:
                mDevice.setImmediateOutputValues(mOutputTableModel.getImmediateValues());
                break;
            case 3:
                mDevice.setInitOutputValues(mOutputTableModel.getInitValues());
                break;
            case 4:
                mDevice.setShutdownOutputValues(mOutputTableModel.getShutdownValues());
                break;
            }
        }
        // Column 1 holds the channel names
        if (evt.getColumn() == 1) {
            // After a name change, every table is reloaded so the new name also shows in the other
            // tabs.
            refresh();
        }
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Each button copies one whole array of output values over another and then reloads the
        // tables; a click matches at most one of these checks.
        if (evt.getSource() == mInitToOutputButton) {
            mDevice.setImmediateOutputValues(mDevice.getInitOutputValues());
            refresh();
        }

        if (evt.getSource() == mOutputToInitButton) {
            mDevice.setInitOutputValues(mDevice.getImmediateOutputValues());
            refresh();
        }

        if (evt.getSource() == mShutdownToOutputButton) {
            mDevice.setImmediateOutputValues(mDevice.getShutdownOutputValues());
            refresh();
        }

        if (evt.getSource() == mOutputToShutdownButton) {
            mDevice.setShutdownOutputValues(mDevice.getImmediateOutputValues());
            refresh();
        }

        if (evt.getSource() == mCopyDo0ToAllButton) {
            // The array returned by copyImmediateOutputCh0Values becomes the new immediate output
            // values.
            mDevice.setImmediateOutputValues(mDevice.copyImmediateOutputCh0Values());
            refresh();
        }
    }

    /**
     * Creates the copy buttons and the output table; the button row is added to the layout only
     * when the version string equals "[internal dev]" ignoring case, otherwise the buttons exist
     * and are enabled by refresh but are not shown.
     */
    private JComponent makeOutputTabPanel() {
        mInitToOutputButton = new JButton("Out \u2190 Init");
        mInitToOutputButton.addActionListener(this);

        mOutputToInitButton = new JButton("Out \u2192 Init");
        mOutputToInitButton.addActionListener(this);

        mShutdownToOutputButton = new JButton("Out \u2190 SD");
        mShutdownToOutputButton.addActionListener(this);

        mOutputToShutdownButton = new JButton("Out \u2192 SD");
        mOutputToShutdownButton.addActionListener(this);

        mCopyDo0ToAllButton = new JButton("DO0 \u2192 All");
        mCopyDo0ToAllButton.addActionListener(this);

        JPanel outputButtonPanel = new JPanel();
        outputButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        outputButtonPanel.add(mInitToOutputButton);
        outputButtonPanel.add(Box.createHorizontalStrut(5));
        outputButtonPanel.add(mOutputToInitButton);
        outputButtonPanel.add(Box.createHorizontalStrut(5));
        outputButtonPanel.add(mShutdownToOutputButton);
        outputButtonPanel.add(Box.createHorizontalStrut(5));
        outputButtonPanel.add(mOutputToShutdownButton);
        outputButtonPanel.add(Box.createHorizontalStrut(5));
        outputButtonPanel.add(mCopyDo0ToAllButton);

        // The output model is sized for the device's channel name length.
        mOutputTableModel = new DIOL_AllModesOutputTableModel(mDevice.getChannelNameLength());
        mOutputTableModel.addTableCellChangeListener(this);
        mOutputTablePanel = new ChannelTablePanel(mOutputTableModel, new Dimension(0, 0));

        VerticalControlPanel outputPanel = new VerticalControlPanel();
        if (AboutBox.getVersionString().equalsIgnoreCase("[internal dev]")) {
            outputPanel.addControl(outputButtonPanel);
        }
        outputPanel.addControl(mOutputTablePanel, 3, true, true);

        return outputPanel;
    }

    private void buildUI() {
        addCommonLayerControls();
        int nameLen = mDevice.getChannelNameLength();

        // Only this model number gets the Input and Limits tables; both are built for voltages
        // when the option number is 2048.
        if (mDevice.getModelNumber() == 1122) {
            boolean galVoltages = (mDevice.getModel().getOptionNum() == 2048);
            mInputTableModel = new DIO462_AdcInputTableModel(nameLen, galVoltages);
            mInputTableModel.addTableCellChangeListener(this);
            mInputTablePanel = new ChannelTablePanel(mInputTableModel, true);
            mLimitsTableModel = new DIO462_LimitsConfigTableModel(nameLen, galVoltages);
            mLimitsTableModel.addTableCellChangeListener(this);
            mLimitsTablePanel = new ChannelTablePanel(mLimitsTableModel);
        }

        // Tabs are added in the order Input, Limits, Output, with the first two present only when
        // they were created.
        JComponent outputPanel = makeOutputTabPanel();
        mTabPane = new JTabbedPane();
        if (mInputTablePanel != null) {
            mTabPane.addTab("Input", mInputTablePanel);
        }
        if (mLimitsTablePanel != null) {
            mTabPane.addTab("Limits", mLimitsTablePanel);
        }
        mTabPane.addTab("Output", outputPanel);
        addControl(mTabPane, 1, true, true);
    }
}
