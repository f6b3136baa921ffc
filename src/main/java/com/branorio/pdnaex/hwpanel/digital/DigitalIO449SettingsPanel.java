/*
 * Shows and edits a 449 digital I/O layer's channel settings in two tabs: one table for the
 * immediate parameter set (mode 1) and one for the initialization set (mode 0). The constructor
 * builds both tabs, and refresh then fills in channel names, live input values and configuration
 * from the layer. An edit in either table comes back through tableCellValueChanged, which writes
 * the value to the layer for that table's mode and then calls refresh to redraw from the device.
 * While the panel fills its own tables, mIsRefreshing is set, so the cell events those updates
 * raise are ignored rather than written back.
 */
package com.branorio.pdnaex.hwpanel.digital;

import com.branorio.daqlib.drv4XX.adv.Adv449;
import com.branorio.pdnaex.ErrorReporter;
import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.digital.DigitalIO449Layer;
import com.branorio.pdnaex.hwpanel.ChannelTablePanel;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.pdnaex.hwpanel.InputSettingsPanel;
import com.branorio.ui.TableCellChangeEvent;
import com.branorio.ui.TableCellChangeListener;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Settings panel for 449 digital I/O layers.
 */
public class DigitalIO449SettingsPanel extends DeviceLayerSettingsPanel implements ActionListener, ChangeListener, InputSettingsPanel, TableCellChangeListener {

    /**
     * The layer this panel reads from and writes to; the same object is handed to the superclass.
     */
    private DigitalIO449Layer mDevice;


    private JTabbedPane mTabPane;

    private ChannelTablePanel mImmdTabPanel;
    private ChannelTablePanel mInitTabPanel;

    private JButton mImmedTabInitToImmedButton;
    private JButton mImmedTabImmedToInitButton;
    private JButton mImmedTabCopyChannelButton;
    private JCheckBox mImmedTabShowRawCheckbox;
    private JButton mInitTabInitToImmedButton;
    private JButton mInitTabImmedToInitButton;
    private JButton mInitTabCopyChannelButton;
    private JCheckBox mInitTabShowRawCheckbox;

    /**
     * Set while the panel updates its own tables, so the event handlers return early instead of
     * treating programmatic changes as user edits.
     */
    private boolean mIsRefreshing;

    /**
     * The immediate model is built with false and also shows live input values; the init model is
     * built with true and holds only mode 0 configuration.
     */
    private DI449_ValuesTableModel mImmdTableModel;
    private DI449_ValuesTableModel mInitTableModel;

    /**
     * Constructs settings panel for digital I/O layer.
     * @param device the device to show settings for
     */
    public DigitalIO449SettingsPanel(DigitalIO449Layer device) {
        super(device);
        mDevice = device;
        // buildUI must run before refresh, because refresh uses the table models, panels and
        // checkboxes that buildUI creates.
        buildUI();
        refresh();
    }

    @Override
    public void refresh() {
        super.refresh();

        mIsRefreshing = true;

        // set whether table is editable (depends on access mode)
        boolean editable = mDevice.getParentIoModule().isNVMemoryWritable()
                && (mDevice.getParentIoModule().getAccessMode() == IomAccessMode.FULL);

        // stop any current table editing
        mImmdTabPanel.cancelTableEditing();
        mInitTabPanel.cancelTableEditing();

        // initialize rows
        if(mImmdTableModel.getRowCount() == 0) {
            for(int i = 0; i < mDevice.getChannelCount(); i++) {
                mImmdTableModel.addChannelRow(mDevice.getChannelName(i), "", "");
            }
        }
        if(mInitTableModel.getRowCount() == 0) {
            for(int i = 0; i < mDevice.getChannelCount(); i++) {
                mInitTableModel.addChannelRow(mDevice.getChannelName(i), "", "");
            }
        }

        // Names can be edited only when the parent module's non-volatile memory is writable and
        // its access mode is FULL.
        mImmdTableModel.setNamesEditable(editable);
        mInitTableModel.setNamesEditable(editable);
        for(int i = 0; i < mDevice.getChannelCount(); i++) {
            mImmdTableModel.setChannelName(i, mDevice.getChannelName(i));
            mInitTableModel.setChannelName(i, mDevice.getChannelName(i));
        }

        // The flag is cleared before the two calls below, because each of them sets and clears it
        // on its own.
        mIsRefreshing = false;

        refreshInputs();
        refreshConfiguration();
    }

    /**
     * Sync input data from device.
     */    
    public void refreshInputs() {
        mIsRefreshing = true;

        // configure input values
        mImmdTableModel.clearInputValues();
        // Without input data, the table keeps the blanks left by clearInputValues. The loop runs
        // to the length of the digital array and uses the same index into the analog and DC
        // arrays, so those arrays must be at least as long.
        if(mDevice.hasInputData()) {
            int[] digitalValues = mDevice.getDigitalInputData();
            double[] analogValues = mDevice.getAnalogInputData();
            // The DC flags shown next to the inputs always come from the immediate set (mode 1).
            boolean[] isDcValues = mDevice.getIsDcParameters(1);

            for(int i = 0; i < digitalValues.length; i++) {
                mImmdTableModel.setInputValues(i, digitalValues[i], analogValues[i], isDcValues[i]);
            }
        }

        mIsRefreshing = false;
    }

    /**
     * Sync parameters from device.
     */
    public void refreshConfiguration() {
        // set whether table is editable (depends on access mode)
        boolean editable = mDevice.getParentIoModule().isNVMemoryWritable()
                && (mDevice.getParentIoModule().getAccessMode() == IomAccessMode.FULL);

        mIsRefreshing = true;
        
        // Both tables are cleared first, so a table whose parameter set the layer lacks shows
        // blanks.
        mImmdTableModel.clearConfigurationValues();
        mInitTableModel.clearConfigurationValues();

        // configure parameter values and permissions
        if(mDevice.hasImmediateParameters()) {
            // Mode 1 is the immediate set, which is the same mapping tableCellValueChanged uses
            // for this table.
            int paramMode = 1;

            boolean[] isDcValues = mDevice.getIsDcParameters(paramMode);
            int[] gainFactorValues2 = mDevice.getGainFactorParameters(paramMode);
            int[] lowThresholdValues = mDevice.getLowThresholdRawParameters(paramMode);
            int[] highThresholdValues = mDevice.getHighThresholdRawParameters(paramMode);
            float[] lowThresholdValuesV = mDevice.getLowThresholdParameters(paramMode);
            float[] highThresholdValuesV = mDevice.getHighThresholdParameters(paramMode);
            double[] debounceValues = mDevice.getDebounceParameters(paramMode);
            // This is a separate copy so that raw display on the immediate tab does not turn off
            // editing in the init table, whose setting is worked out afterwards from editable.
            boolean editConfig = editable;

            for(int i = 0; i < isDcValues.length; i++) {
                // Unchecked shows the scaled values: gain factor, float thresholds and debounce as
                // stored. Checked shows the gain index from Adv449.convertGainFactorToIndex, the
                // raw threshold ints, and the debounce times 10000 then divided by 1000 and
                // truncated (2.55 gives 25.5, which becomes 25), and it turns off value editing
                // for this table.
                if(mImmedTabShowRawCheckbox.isSelected() == false) {
                    mImmdTableModel.setConfigurationValues(i, isDcValues[i], gainFactorValues2[i], lowThresholdValuesV[i], highThresholdValuesV[i], debounceValues[i]);
                }
                else {
                    mImmdTableModel.setConfigurationValues(i, isDcValues[i], Adv449.convertGainFactorToIndex(gainFactorValues2[i]), lowThresholdValues[i], highThresholdValues[i], (int)(debounceValues[i] * 10000 / 1000));
                    editConfig = false;
                }
            }
            mImmdTableModel.setValuesEditable(editConfig);
        }
        if(mDevice.hasInitParameters()) {
            // Mode 0 is the initialization set, shown with the same scaled or raw choice, driven
            // by the init tab's checkbox.
            int paramMode = 0;
            boolean[] isDcValues = mDevice.getIsDcParameters(paramMode);
            int[] gainFactorValues2 = mDevice.getGainFactorParameters(paramMode);
            int[] lowThresholdValues = mDevice.getLowThresholdRawParameters(paramMode);
            int[] highThresholdValues = mDevice.getHighThresholdRawParameters(paramMode);
            float[] lowThresholdValuesV = mDevice.getLowThresholdParameters(paramMode);
            float[] highThresholdValuesV = mDevice.getHighThresholdParameters(paramMode);
            double[] debounceValues = mDevice.getDebounceParameters(paramMode);

            for(int i = 0; i < isDcValues.length; i++) {
                if(mInitTabShowRawCheckbox.isSelected() == false) {
                    mInitTableModel.setConfigurationValues(i, isDcValues[i], gainFactorValues2[i], lowThresholdValuesV[i], highThresholdValuesV[i], debounceValues[i]);
                }
                else {
                    mInitTableModel.setConfigurationValues(i, isDcValues[i], Adv449.convertGainFactorToIndex(gainFactorValues2[i]), lowThresholdValues[i], highThresholdValues[i], (int)(debounceValues[i] * 10000 / 1000));
                    editable = false;
                }
            }
            mInitTableModel.setValuesEditable(editable);
        }

        mIsRefreshing = false;
    }

    public void showInputTab() {
        // not used for this device
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        if(mIsRefreshing) {
            return;
        }
    }

    @Override
    public void tableCellValueChanged(TableCellChangeEvent event) throws IllegalArgumentException {
        // Events raised while the panel fills its own tables are not written back to the layer.
        if(mIsRefreshing) {
            return;
        }

        int paramMode;
        DI449_ValuesTableModel tableModel;
        boolean refreshUI = false;
        int row = event.getRow();

         // determine which table config values are being changed in
        if(event.getSource() == mImmdTableModel) {
            paramMode = 1;
            tableModel = mImmdTableModel;
        }
        else if(event.getSource() == mInitTableModel) {
            paramMode = 0;
            tableModel = mInitTableModel;
        }
        else {
            return;
        }
        
        try {
            int col = event.getColumn();

            // sync new values from UI to device (channel name, DC, gain, low/high threshold, debounce)
            if(col == tableModel.getCol(1)) {
                mDevice.setChannelName(row, tableModel.getChannelName(row));
                refreshUI = true;
            } else if(col == tableModel.getCol(4)) {
                mDevice.setIsDc(paramMode, row, tableModel.getIsDC(row));
                mDevice.setGainFactor(paramMode, row, 1);
                refreshUI = true;
            } else if(col == tableModel.getCol(5)) {
                mDevice.setGainFactor(paramMode, row, tableModel.getGain(row));
                mDevice.setGainFactor(paramMode, row, 1);
                refreshUI = true;
            } else if(col == tableModel.getCol(6)) {
                mDevice.setLowThreshold(paramMode, row, tableModel.getLowThreshold(row));
                mDevice.setGainFactor(paramMode, row, 1);
                refreshUI = true;
            } else if(col == tableModel.getCol(7)) {
                mDevice.setHighThreshold(paramMode, row, tableModel.getHighThreshold(row));
                mDevice.setGainFactor(paramMode, row, 1);
                refreshUI = true;
            } else if(col == tableModel.getCol(8)) {
                mDevice.setDebounce(paramMode, row, tableModel.getDebounce(row));
                refreshUI = true;
            }

            // refresh UI from device
            if(refreshUI == true) {
                // When the layer is enabled, immediate-mode edits are written to the hardware and
                // read back at once, so the table shows the values the device holds. When it is
                // disabled, the layer is only marked modified. Init-mode edits stay in the layer
                // model.
                if(paramMode == 1) {
                    if(mDevice.getEnabled() == true) {
                        mDevice.writeImmediateConfig();
                        mDevice.readImmediateConfigParameters();
                    }
                    else {
                        mDevice.setModified();
                    }
                }

                // refresh UI
                refresh();
            }
        }
        catch(IllegalArgumentException ex) {
            refresh();
        } 
        catch(Exception ex) {
            ErrorReporter.show(ErrorReporter.msgForUnknownError(ex));
            refresh();
            return;
        }

    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Each tab has its own copy buttons, and buttons with the same label share a branch:
        // "Immed ← Init" calls copyValues(0, 1) and "Immed → Init" calls copyValues(1, 0), where 0
        // is the init set and 1 the immediate set, as elsewhere in this panel.
        if((event.getSource() == mInitTabInitToImmedButton) || (event.getSource() == mImmedTabInitToImmedButton)) {
            mDevice.copyValues(0, 1);

            // sync UI with device
            refresh();
        }
        else if((event.getSource() == mInitTabImmedToInitButton) || (event.getSource() == mImmedTabImmedToInitButton)) {
            mDevice.copyValues(1, 0);

            // sync UI with device
            refresh();
        }
        else if(event.getSource() == mImmedTabCopyChannelButton) {
            // Each tab's channel-copy button passes that tab's mode for both arguments: 1 here and
            // 0 for the init tab.
            mDevice.copyValues(1, 1);

            // sync UI with device
            refresh();
        }
        else if(event.getSource() == mImmedTabShowRawCheckbox) {
            // A raw checkbox changes only how configuration is shown, so a redraw is all it needs.
            refresh();
        }
        else if(event.getSource() == mInitTabCopyChannelButton) {
            mDevice.copyValues(0, 0);

            // sync UI with device
            refresh();
        }
        else if(event.getSource() == mInitTabShowRawCheckbox) {
            refresh();
        }
    }

    /**
     * Builds the Immediate tab: a row of buttons above the channel table. The model created here
     * is registered for cell changes, and refresh depends on it existing.
     */
    private JComponent makeImmediateTabPanel() {
        mImmedTabInitToImmedButton = new JButton("Immed \u2190 Init");
        mImmedTabInitToImmedButton.addActionListener(this);

        mImmedTabImmedToInitButton = new JButton("Immed \u2192 Init");
        mImmedTabImmedToInitButton.addActionListener(this);

        mImmedTabCopyChannelButton = new JButton("Ch0 \u2192 All Channels");
        mImmedTabCopyChannelButton.addActionListener(this);

        mImmedTabShowRawCheckbox = new JCheckBox("Raw Values");
        mImmedTabShowRawCheckbox.addActionListener(this);

        Box buttonBox = new Box(BoxLayout.X_AXIS);
        buttonBox.add(mImmedTabInitToImmedButton);
        buttonBox.add(Box.createHorizontalStrut(5));
        buttonBox.add(mImmedTabImmedToInitButton);
        buttonBox.add(Box.createHorizontalStrut(5));
        buttonBox.add(mImmedTabCopyChannelButton);
        buttonBox.add(Box.createHorizontalStrut(5));
        buttonBox.add(mImmedTabShowRawCheckbox);

        // The model is given the layer's channel name length and false, which marks it as the
        // immediate table.
        mImmdTableModel = new DI449_ValuesTableModel(mDevice.getChannelNameLength(), false);
        mImmdTableModel.addTableCellChangeListener(this);
        mImmdTabPanel = new ChannelTablePanel(mImmdTableModel, new Dimension(0,0));


        VerticalControlPanel panel = new VerticalControlPanel();
        panel.addControl(buttonBox);
        panel.addControl(mImmdTabPanel, 3, true, true);

        return panel;
    }

    private JComponent makeInitTabPanel() {
        mInitTabInitToImmedButton = new JButton("Immed \u2190 Init");
        mInitTabInitToImmedButton.addActionListener(this);

        mInitTabImmedToInitButton = new JButton("Immed \u2192 Init");
        mInitTabImmedToInitButton.addActionListener(this);

        mInitTabCopyChannelButton = new JButton("Ch0 \u2192 All Channels");
        mInitTabCopyChannelButton.addActionListener(this);

        mInitTabShowRawCheckbox = new JCheckBox("Raw Values");
        mInitTabShowRawCheckbox.addActionListener(this);

        Box buttonBox = new Box(BoxLayout.X_AXIS);
        buttonBox.add(mInitTabInitToImmedButton);
        buttonBox.add(Box.createHorizontalStrut(5));
        buttonBox.add(mInitTabImmedToInitButton);
        buttonBox.add(Box.createHorizontalStrut(5));
        buttonBox.add(mInitTabCopyChannelButton);
        buttonBox.add(Box.createHorizontalStrut(5));
        buttonBox.add(mInitTabShowRawCheckbox);

        // The init tab's model is built with true, the only difference from the immediate model's
        // construction.
        mInitTableModel = new DI449_ValuesTableModel(mDevice.getChannelNameLength(), true);
        mInitTableModel.addTableCellChangeListener(this);
        mInitTabPanel = new ChannelTablePanel(mInitTableModel, new Dimension(0,0));


        VerticalControlPanel panel = new VerticalControlPanel();
        panel.addControl(buttonBox);
        panel.addControl(mInitTabPanel, 3, true, true);

        return panel;
    }

    private void buildUI() {
        addCommonLayerControls();

        JComponent immediateTabpanel = makeImmediateTabPanel();
        JComponent initTabpanel = makeInitTabPanel();

        // Immediate is added first, so JTabbedPane selects it by default.
        mTabPane = new JTabbedPane();
        mTabPane.addTab("Immediate", immediateTabpanel);
        mTabPane.addTab("Initialization", initTabpanel);

        addControl(mTabPane, 1, true, true);
    }
}
