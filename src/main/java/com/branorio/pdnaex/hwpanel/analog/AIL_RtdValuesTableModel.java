/*
 * Presents a table of RTD input channels: each row holds a channel name, a second column, a
 * measured value, and combo-box columns for unit, range, wiring, alpha type and R0. Configuration
 * is written with setTableValues or reset with clearConfigurationValues, and read back by parsing
 * those cells into AI222_Mode and RtdConverter values. setInputValue depends on that configuration
 * to turn a raw reading and an engineering value into display text. Numbers are formatted by a
 * static NumberFormat that every instance shares.
 */
package com.branorio.pdnaex.hwpanel.analog;

import com.branorio.daqlib.drv2XX.RtdConverter;
import com.branorio.daqlib.drv2XX.adv.AI222_Mode;
import com.branorio.pdnaex.hwpanel.DeviceLayerChannelTableModel;
import com.branorio.ui.ComboBoxCellEditorAndRenderer;
import com.branorio.ui.CustomStyledCellRenderer;
import com.branorio.ui.GuiUtils;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;

public class AIL_RtdValuesTableModel extends DeviceLayerChannelTableModel {
    public static final int VALUE_COL = 2;
    public static final int UNITS_COL = 3;
    public static final int RANGE_COL = 4;
    public static final int WIRES_COL = 5;
    public static final int ALPHA_COL = 6;
    public static final int R0_COL = 7;

    /**
     * Each combo column stores the element objects of its collection, so cells can be compared by
     * identity against these arrays.
     */
    private final static Object[] WIRES_COLLECTION = AI222_Mode.getWiringNames();
    private final static Object[] RANGE_COLLECTION = AI222_Mode.getRangeNames();
    private final static Object[] UNITS_COLLECTION = RtdConverter.RtdUnit.getNames();
    private final static Object[] ALPHA_COLLECTION = RtdConverter.RtdType.getNames();
    private final static Object[] R0_COLLECTION = new Object[]{"100", "200", "500", "1000", "2000"};
    private static NumberFormat sValueFormat = GuiUtils.makeDecimalNumberFormat(4, 4);
    /**
     * Toggled by setValuesEditable; gates the range and wiring columns and also the value column.
     */
    private boolean mAreValuesEditable = false;

    public AIL_RtdValuesTableModel(int numRows) {
        super(numRows);
        setNumDigits(4, 4);
        addColumn("Value");
        addColumn("Unit");
        addColumn("Range");
        addColumn("Wires");
        addColumn("Alpha");
        addColumn("R0 (Ω)");
    }

    @Override
    public boolean isCellEditable(int rowIndex, int colIndex) {
        // Columns 0 and 1 belong to the superclass. The value column matches none of the specific
        // branches and falls through to the final else, so it follows mAreValuesEditable too.
        if (colIndex < VALUE_COL) {
            return super.isCellEditable(rowIndex, colIndex);
        } else if (colIndex == UNITS_COL) {
            return true;
        } else if (colIndex == RANGE_COL || colIndex == WIRES_COL) {
            return mAreValuesEditable;
        } else if (colIndex >= ALPHA_COL) {
            // Alpha and R0 are only editable when a temperature unit is selected
            boolean result = false;
            // Indices 1 to 4 of UNITS_COLLECTION qualify and index 0 never does. The == test is by
            // identity, so it only matches cells holding the very element from UNITS_COLLECTION,
            // which is what the setters here write.
            for (int i = 1; i < 5; i++) {
                if (getValueAt(rowIndex, UNITS_COL) == UNITS_COLLECTION[i]) {
                    result = true;
                }
            }
            return result;
        } else {
            return mAreValuesEditable;
        }
    }

    /**
     * The format is static, so this changes output for every instance; each constructor call
     * resets it to four fraction digits. It is final because the constructor calls it.
     */
    public final void setNumDigits(int minDigits, int maxDigits) {
        sValueFormat.setMinimumFractionDigits(minDigits);
        sValueFormat.setMaximumFractionDigits(maxDigits);
    }

    @Override
    public void setupTable(JTable table)
    {
        super.setupTable(table);
        // Columns 0 and 1 come from the superclass setup.
        table.getColumnModel().getColumn(0).setPreferredWidth(50); // "Name"
        table.getColumnModel().getColumn(1).setPreferredWidth(110); //Range
        table.getColumnModel().getColumn(VALUE_COL).setPreferredWidth(70); // "Value"
        table.getColumnModel().getColumn(UNITS_COL).setPreferredWidth(42); // "Unit"
        table.getColumnModel().getColumn(RANGE_COL).setPreferredWidth(65); // "Range"
        table.getColumnModel().getColumn(WIRES_COL).setPreferredWidth(60); // "Wires"
        table.getColumnModel().getColumn(ALPHA_COL).setPreferredWidth(50); // "Alpha"
        table.getColumnModel().getColumn(R0_COL).setPreferredWidth(50); // "R0 (Ω)"

        // CellRenderer
        CustomStyledCellRenderer cellRenderer = new CustomStyledCellRenderer();
        cellRenderer.setCustomAlignment(11);

        table.getColumnModel().getColumn(VALUE_COL).setCellRenderer(cellRenderer);
        // Each column gets its own renderer instance so that alignment settings are not shared
        // between columns.
        cellRenderer = new CustomStyledCellRenderer();
        table.getColumnModel().getColumn(UNITS_COL).setCellRenderer(cellRenderer);

        //UNITS_COL
        ComboBoxCellEditorAndRenderer cellEditor = new ComboBoxCellEditorAndRenderer(UNITS_COLLECTION);
        table.getColumnModel().getColumn(UNITS_COL).setCellEditor(cellEditor);

        //RANGE_COL
        cellRenderer = new CustomStyledCellRenderer();
        cellRenderer.setCustomAlignment(0);
        table.getColumnModel().getColumn(RANGE_COL).setCellRenderer(cellRenderer);

        cellEditor = new ComboBoxCellEditorAndRenderer(0, RANGE_COLLECTION);
        table.getColumnModel().getColumn(RANGE_COL).setCellEditor(cellEditor);

        //WIRES_COL
        cellRenderer = new CustomStyledCellRenderer();
        cellRenderer.setCustomAlignment(0);
        table.getColumnModel().getColumn(WIRES_COL).setCellRenderer(cellRenderer);

        cellEditor = new ComboBoxCellEditorAndRenderer(0, WIRES_COLLECTION);
        table.getColumnModel().getColumn(WIRES_COL).setCellEditor(cellEditor);

        //ALPHA_COL
        cellRenderer = new CustomStyledCellRenderer();
        cellRenderer.setCustomAlignment(0);
        table.getColumnModel().getColumn(ALPHA_COL).setCellRenderer(cellRenderer);

        cellEditor = new ComboBoxCellEditorAndRenderer(0, ALPHA_COLLECTION);
        table.getColumnModel().getColumn(ALPHA_COL).setCellEditor(cellEditor);

        //R0_COL
        cellRenderer = new CustomStyledCellRenderer();
        cellRenderer.setCustomAlignment(0);
        table.getColumnModel().getColumn(R0_COL).setCellRenderer(cellRenderer);

        cellEditor = new ComboBoxCellEditorAndRenderer(0, R0_COLLECTION);
        table.getColumnModel().getColumn(R0_COL).setCellEditor(cellEditor);
    }

    public void setValuesEditable(boolean areEditable) {
        mAreValuesEditable = areEditable;
    }

    /**
     * Only the first three cells are given. The getters call toString on the configuration cells,
     * so those must be filled by clearConfigurationValues or setTableValues before setInputValue
     * runs.
     */
    private void addChannelRow(String channelName, String range, String value) {
        Vector tmp = new Vector();
        tmp.add(channelName);
        tmp.add(range);
        tmp.add(value);
        addRow(tmp);
    }

    public void addChannelRow(String range, String value) {
        // The name comes from the current row count, e.g. with two rows already present the new
        // row is "AIn2". The range argument lands in column 1.
        addChannelRow("AIn" + getRowCount(), range, value);
    }

    public void clearInputValues() {
        for (int i = 0; i < getRowCount(); i++) {
            setValueAt("", i, VALUE_COL);
        }
    }

    public void clearConfigurationValues() {
        for (int i = 0; i < getRowCount(); i++) {
            // Stores element 0 of each collection, so the identity test in isCellEditable fails
            // for the unit cell and alpha and R0 become read-only.
            setValueAt(RANGE_COLLECTION[0], i, RANGE_COL);
            setValueAt(WIRES_COLLECTION[0], i, WIRES_COL);
            setValueAt(UNITS_COLLECTION[0], i, UNITS_COL);
            setValueAt(ALPHA_COLLECTION[0], i, ALPHA_COL);
            setValueAt(R0_COLLECTION[0], i, R0_COL);
        }
    }

    public void setInputValue(int channelIndex, int rawValue, double engValue) {
        AI222_Mode mode = getConfigurationMode(channelIndex);
        String valueString;

        // Engineering bounds are exclusive, but the raw maximum is inclusive: a raw value equal to
        // getRangeMaxRaw already counts as above range.
        boolean aboveMaxEngValue = engValue > mode.getRangeMax();
        boolean belowMinEngValue = engValue < mode.getRangeMin();
        boolean aboveMaxRawValue = rawValue >= mode.getRangeMaxRaw();
        boolean belowMinRawValue = rawValue < mode.getRangeMinRaw();


        if (isTemperatureUnit(channelIndex)) {
            // Below-range is tested first, so a reading outside both limits shows "<".
            if (belowMinEngValue || belowMinRawValue) {
                valueString = " <" + mode.getRangeName();
            } else if (aboveMaxEngValue || aboveMaxRawValue) {
                valueString = " >" + mode.getRangeName();
            } else if (getR0Value(channelIndex) > mode.getRangeMax()) {
                valueString = "Error@R0";
            } else {
                double temperatureValue = RtdConverter.ConvertRTDResistance(getR0Value(channelIndex), getRtdType(channelIndex),
                        getRtdUnits(channelIndex), engValue);
                // The converter signals a failed conversion with negative infinity.
                if (temperatureValue != Double.NEGATIVE_INFINITY) {
                    valueString = sValueFormat.format(temperatureValue);
                } else {
                    valueString = "Error";
                }
            }
        } else {
            if (getRtdUnits(channelIndex) == RtdConverter.RtdUnit.Ohms) {
                if (belowMinEngValue || belowMinRawValue) {
                    valueString = " <" + mode.getRangeName();
                } else if (aboveMaxEngValue || aboveMaxRawValue) {
                    valueString = " >" + mode.getRangeName();
                } else {
                    valueString = sValueFormat.format(engValue);
                }
            } else {
                // Units that are neither temperature nor Ohms show the raw count in upper-case
                // hex, e.g. 255 gives "0xFF".
                valueString = "0x" + Integer.toHexString(rawValue).toUpperCase();
            }
        }
        setValueAt(valueString, channelIndex, VALUE_COL);
    }

    public void setTableValues(int channelIndex, AI222_Mode mode, RtdConverter.RtdUnit unit, RtdConverter.RtdType type, double r0) {
        // Each setter writes one cell; mode fills both the range and the wiring columns.
        setMode(mode, channelIndex);
        setRtdUnit(unit, channelIndex);
        setRtdType(type, channelIndex);
        setR0Value(r0, channelIndex);
    }

    public AI222_Mode getConfigurationMode(int index) {
        // Rebuilds the mode from the text of the wiring and range cells, so it depends on those
        // cells holding names from the two collections.
        return AI222_Mode.instanceFromConfig(getValueAt(index, WIRES_COL).toString(), getValueAt(index, RANGE_COL).toString());
    }

    public RtdConverter.RtdUnit getRtdUnits(int index) {
        return RtdConverter.RtdUnit.instanceFromName(getValueAt(index, UNITS_COL).toString());
    }

    public RtdConverter.RtdType getRtdType(int index) {
        return RtdConverter.RtdType.instanceFromName(getValueAt(index, ALPHA_COL).toString());
    }

    public double getR0Value(int index) {
        // R0 cells hold integer strings from R0_COLLECTION, e.g. "500" parses to 500.0.
        return Double.parseDouble(getValueAt(index, R0_COL).toString());
    }

    private boolean isTemperatureUnit(int index) {
        RtdConverter.RtdUnit rtdUnit = getRtdUnits(index);
        return rtdUnit == RtdConverter.RtdUnit.Celsius || rtdUnit == RtdConverter.RtdUnit.Fahrenheit
                || rtdUnit == RtdConverter.RtdUnit.Kelvin || rtdUnit == RtdConverter.RtdUnit.Rankine;
    }

    private void setMode(AI222_Mode mode, int index) {
        // The mode's array indices must point into RANGE_COLLECTION and WIRES_COLLECTION; an index
        // outside them throws.
        int rangeIndex = mode.getRangeArrayIndex();
        int wiresIndex = mode.getWiresArrayIndex();
        setValueAt(RANGE_COLLECTION[rangeIndex], index, RANGE_COL);
        setValueAt(WIRES_COLLECTION[wiresIndex], index, WIRES_COL);
    }

    private void setRtdType(RtdConverter.RtdType rtdType, int index) {
        List<Object> alphaCollectionList = Arrays.asList(ALPHA_COLLECTION);
        // A name missing from the collection gives -1 and the array access below throws. The
        // collection element is stored rather than the name string so that identity comparisons
        // find it.
        int alphaIndex = alphaCollectionList.indexOf(rtdType.getName());
        setValueAt(ALPHA_COLLECTION[alphaIndex], index, ALPHA_COL);
    }

    private void setRtdUnit(RtdConverter.RtdUnit rtdUnit, int index) {
        List<Object> unitsCollectionList = Arrays.asList(UNITS_COLLECTION);
        int unitIndex = unitsCollectionList.indexOf(rtdUnit.getName());
        setValueAt(UNITS_COLLECTION[unitIndex], index, UNITS_COL);
    }

    private void setR0Value(double r0, int index) {
        List<Object> R0CollectionList = Arrays.asList(R0_COLLECTION);
        // The cast truncates, e.g. 100.7 looks up "100"; a value such as 150 has no match and the
        // array access throws.
        int alphaIndex = R0CollectionList.indexOf("" + (int) r0);
        setValueAt(R0_COLLECTION[alphaIndex], index, R0_COL);
    }
}
