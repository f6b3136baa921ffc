/*
 * Shows and edits the settings of a power converter layer: a power source choice, an output
 * voltage choice, on/off toggles for the initialization, operation and shutdown modes, and a table
 * of input readings. The constructor builds the controls and then calls refresh(), which copies
 * the device state into them and enables them only in full access mode. User edits arrive through
 * stateChanged(), which writes straight to the device; toggle edits also call refresh() again so
 * the voltage selector's enabled state follows the new mode settings. refreshInputs() copies the
 * device's input values into the readings table through the specifier list.
 */
package com.branorio.pdnaex.hwpanel.power;

import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.power.PC91X_OutputVoltage;
import com.branorio.pdnaex.hwmodel.power.PC91X_PowerSource;
import com.branorio.pdnaex.hwmodel.power.PowerConverter91XLayer;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.pdnaex.hwpanel.InputSettingsPanel;
import com.branorio.pdnaex.hwpanel.ReadingsTableModel;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.controlpanel.LabeledComboBox;
import com.branorio.ui.controlpanel.LabeledRadioButtonRow;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <code>PowerConverter91XSettingsPanel</code> provides controls for the 
 * power converter IOM layer settings.
 */
public class PowerConverter91XSettingsPanel 
    extends DeviceLayerSettingsPanel
    implements ChangeListener, 
               InputSettingsPanel {

    /**
     * These strings are both the radio button captions and the values that refresh() selects and
     * stateChanged() compares against.
     */
    private static final String POWER_OFF = "Off";
    private static final String POWER_ON = "On";
    
    /**
     * List order is the table row order, and each key is the index read from the device's input
     * values array; for example, the fifth row, Temperature, shows inputValues[4].
     */
    private static final List<InputValueSpecifier> sInputSpecifiers = new ArrayList<>();
    
    // Keys are indexes into the layer's input values array.
    static {
        sInputSpecifiers.add(new InputValueSpecifier(0,
                                                    "External Voltage", "V"));
        sInputSpecifiers.add(new InputValueSpecifier(1,
                                                    "Input Current", "A"));
        sInputSpecifiers.add(new InputValueSpecifier(2,
                                                    "Internal Voltage", "V"));
        sInputSpecifiers.add(new InputValueSpecifier(3,
                                                    "Input Voltage", "V"));
        sInputSpecifiers.add(new InputValueSpecifier(4,
                                                    "Temperature", "\u00B0C"));
    }

    private PowerConverter91XLayer mDevice;
    private LabeledComboBox mPowerSourceSelector;
    private LabeledComboBox mVoltageLevelSelector;
    private LabeledRadioButtonRow mInitPowerToggle;
    private LabeledRadioButtonRow mOperPowerToggle;
    private LabeledRadioButtonRow mShutPowerToggle;
    private ReadingsTableModel mInputDataTableModel;
    /**
     * Labels whose enabled state refresh() ties to full access mode.
     */
    private List<JLabel> mTextLabels;
    
        
    /**
     * Creates the panel for the given power converter layer.
     */
    public PowerConverter91XSettingsPanel(PowerConverter91XLayer powerConverterLayer) {
        super(powerConverterLayer);
        mDevice = powerConverterLayer;
        mTextLabels = new ArrayList<JLabel>();
        // buildUI() must run before refresh(), because refresh() and refreshInputs() use the
        // selectors, toggles and table model that buildUI() creates.
        buildUI();
        refresh();
    }

    
    // ------------------------------------------------------------------------
    // Implementation of super abstract methods
    // ------------------------------------------------------------------------

    // [InputSettingsPanel.showInputTab override]
    @Override
    public void showInputTab() {
        // N/A
    }


    // [Input refresh method]
    @Override
    public void refreshInputs() {
        // With no input data, the table is left alone and keeps the values it last showed.
        if (mDevice.hasInputData()) {
            float[] inputValues = mDevice.getInputValues();
            double[] modelValues = new double[sInputSpecifiers.size()];
            for (int i = 0; i < modelValues.length; i++) {
                // Converts each float reading to double in row order; the device array must be
                // long enough for the largest key, which is 4 here.
                modelValues[i] = inputValues[sInputSpecifiers.get(i).getKey()];
            }
            mInputDataTableModel.setValues(modelValues);
        }
    }
    

    // [DeviceLayerSettingsPanel.refresh override]
    @Override
    public void refresh() {

        super.refresh();
        // Any access mode other than FULL disables every edit control.
        final boolean fullAccessMode =
            (mDevice.getParentIoModule().getAccessMode() == IomAccessMode.FULL);

        for (JLabel label : mTextLabels) {
            label.setEnabled(fullAccessMode);
        }
        mPowerSourceSelector.setEnabled(fullAccessMode);
        mVoltageLevelSelector.setEnabled(fullAccessMode);
        mInitPowerToggle.setEnabled(fullAccessMode);
        mOperPowerToggle.setEnabled(fullAccessMode);
        mShutPowerToggle.setEnabled(fullAccessMode);

        mPowerSourceSelector.setValue(mDevice.getPowerSource());
        
        mVoltageLevelSelector.setValue(mDevice.getOutputVoltage());
        
        mInitPowerToggle.setSelectedItem(mDevice.isInitVoltageOn() ? POWER_ON : POWER_OFF);
        mOperPowerToggle.setSelectedItem(mDevice.isOperationVoltageOn() ? POWER_ON : POWER_OFF);
        mShutPowerToggle.setSelectedItem(mDevice.isShutdownVoltageOn() ? POWER_ON : POWER_OFF);
        
        // This overrides the setting made earlier in this method: the voltage choice is only
        // editable when some mode has power on, so with all three toggles Off it is disabled even
        // in full access mode.
        mVoltageLevelSelector.setEnabled(fullAccessMode &&
                                          ( mDevice.isInitVoltageOn() || 
                                            mDevice.isOperationVoltageOn() || 
                                            mDevice.isShutdownVoltageOn() ));
        
        refreshInputs();
    }


    // ------------------------------------------------------------------------
    // Implementation of ChangeListener interface
    // ------------------------------------------------------------------------

    @Override
    public void stateChanged(ChangeEvent event) {
        // Sources are matched by identity against the controls this panel registered itself on.
        if (event.getSource() == mPowerSourceSelector) {
            mDevice.setPowerSource((PC91X_PowerSource) mPowerSourceSelector.getValue());
        } else if (event.getSource() == mVoltageLevelSelector) {
            mDevice.setOutputVoltage((PC91X_OutputVoltage) mVoltageLevelSelector.getValue());
        } else if (event.getSource() == mInitPowerToggle) {
            // Any selected item other than POWER_ON turns this mode's voltage off; refresh() then
            // re-evaluates whether the voltage selector is enabled.
            mDevice.setInitVoltageOn(mInitPowerToggle.getSelectedItem().equals(POWER_ON));
            refresh();
        } else if (event.getSource() == mOperPowerToggle) {
            mDevice.setOperationVoltageOn(mOperPowerToggle.getSelectedItem().equals(POWER_ON));
            refresh();
        } else if (event.getSource() == mShutPowerToggle) {
            mDevice.setShutdownVoltageOn(mShutPowerToggle.getSelectedItem().equals(POWER_ON));
            refresh();
        }
    }
    

    // ------------------------------------------------------------------------
    // Private methods
    // ------------------------------------------------------------------------
    
    /**
     * Builds the control UI.
     */
    private void buildUI() {

        // Common layer controls go first so that they sit above the converter-specific controls.
        addCommonLayerControls();

        mPowerSourceSelector = new LabeledComboBox("Power Source:", (Object[]) PC91X_PowerSource.values());
        mPowerSourceSelector.addChangeListener(this);
        addControl(mPowerSourceSelector, 0, true);
        
        addControl(makeOutputConfigPanel(), 0, true);
        
        addDivider();

        // Parallel arrays built in specifier order, so table row i describes the same reading that
        // refreshInputs() writes into value i.
        String[] descriptions = new String[sInputSpecifiers.size()];
        String[] units = new String[sInputSpecifiers.size()];
        for (int i = 0; i < sInputSpecifiers.size(); i++) {
            descriptions[i] = sInputSpecifiers.get(i).getDescription();
            units[i] = sInputSpecifiers.get(i).getUnits();
        }
        mInputDataTableModel =
            new ReadingsTableModel(descriptions, units,
                                    2,
                                    2,
                                    2);

        // The table model configures the table's presentation itself, with this panel passed in as
        // its host.
        JTable table = new JTable(mInputDataTableModel);
        mInputDataTableModel.setupTable(table, this);
        addControl(table, 0, true, true);
    }
    
    
    private JComponent makeOutputConfigPanel() {
        // The voltage choices come from the device once, when the panel is built, and are not
        // reloaded by refresh().
        mVoltageLevelSelector =
            new LabeledComboBox("Voltage:", 
                                new ArrayList<Object>(mDevice.getValidVoltages()));
        mVoltageLevelSelector.addChangeListener(this);
        
        // Lays out the three toggles, a 24 pixel Fork bracket and the voltage selector from left
        // to right, with 6 pixel gaps, so the bracket visually ties all three modes to the single
        // voltage choice.
        return GuiUtils.makeHorizontalBox(makeModeTogglePanel(),
                                          6,
                                          new Fork(24),
                                          6,
                                          mVoltageLevelSelector);
    }
    
    private JComponent makeModeTogglePanel() {
        
        final VerticalControlPanel panel = new VerticalControlPanel(0, 0);

        mInitPowerToggle = new LabeledRadioButtonRow("Initialization Mode Power:", POWER_OFF, POWER_ON);
        mInitPowerToggle.addChangeListener(this);
        panel.addControl(mInitPowerToggle);

        mOperPowerToggle = new LabeledRadioButtonRow("Operation Mode Power:", POWER_OFF, POWER_ON);
        mOperPowerToggle.addChangeListener(this);
        panel.addControl(mOperPowerToggle);

        mShutPowerToggle = new LabeledRadioButtonRow("Shutdown Mode Power:", POWER_OFF, POWER_ON);
        mShutPowerToggle.addChangeListener(this);
        panel.addControl(mShutPowerToggle);

        // Gives the three toggle rows equal label widths so that their radio buttons line up in a
        // column.
        VerticalControlPanel.equalizeLabels(mInitPowerToggle, mOperPowerToggle, mShutPowerToggle);
        
        return panel;
    }
    

    // ------------------------------------------------------------------------
    // Private nested classes
    // ------------------------------------------------------------------------

    private static class InputValueSpecifier {
        
        /**
         * Fields are set only in the constructor, so each specifier keeps its key, description and
         * units for the life of the static list.
         */
        private int mKey;
        private String mDescription;
        private String mUnits;
        
        public InputValueSpecifier(int key, String description, String units) {
            mKey = key;
            mDescription = description;
            mUnits = units;
        }
        
        public int getKey() {
            return mKey;
        }
        
        public String getDescription() {
            return mDescription;
        }
        
        public String getUnits() {
            return mUnits;
        }
        
    }
    

    /**
     * Draws a bracket: short horizontal stubs at the top and bottom rows joined by a vertical line
     * at mid-width, plus a full-width line at mid-height that leads toward the voltage selector.
     */
    private static class Fork extends JPanel {
        
        public Fork(int width) {
            
            // Keeps the default preferred height and replaces only the width, so the layout
            // decides how tall the bracket is.
            Dimension prefSize = getPreferredSize();
            prefSize.width = width;
            setPreferredSize(prefSize);
        }
        
        @Override
        protected void paintComponent(Graphics graphics) {
            
            super.paintComponent(graphics);
            
            final int x1 = 0;
            final int x2 = getWidth() / 2;
            final int x3 = getWidth() - 1;
            // Places the top stub about half a label's text height down, near the middle of the
            // first toggle row; y3 mirrors it from the bottom. For example, a height of 60 and a
            // label height of 16 give y1 = 9, y2 = 30 and y3 = 51.
            final int y1 = new JLabel("O").getPreferredSize().height / 2 + 1;
            final int y2 = getHeight() / 2;
            final int y3 = getHeight() - y1;
            
            graphics.setColor(new Color(127, 127, 127));
            graphics.drawLine(x1, y1, x2, y1);
            graphics.drawLine(x1, y3, x2, y3);
            graphics.drawLine(x2, y1, x2, y3);
            graphics.drawLine(x1, y2, x3, y2);
        }
    }

}
