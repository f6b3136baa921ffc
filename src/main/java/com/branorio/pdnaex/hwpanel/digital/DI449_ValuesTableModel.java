/*
 * Shows one table row per channel of a device layer, holding digital and analog input readings and
 * the per-channel configuration (DC flag, gain, low and high thresholds, and, in init mode,
 * debounce). The init flag passed to the constructor decides which columns exist: init tables drop
 * the DIn and AIn columns and add a Debounce column. Because of that, every access to a
 * configuration column goes through getCol, which shifts the fixed indices left by two in init
 * mode. Callers add rows with addChannelRow before setting values by row index.
 */
package com.branorio.pdnaex.hwpanel.digital;

import com.branorio.pdnaex.hwpanel.DeviceLayerChannelTableModel;
import com.branorio.ui.CheckBoxCellEditorAndRenderer;
import com.branorio.ui.CustomStyledCellRenderer;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.ScaledSliderCellEditorAndRenderer;

import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class DI449_ValuesTableModel extends DeviceLayerChannelTableModel
{
    // channel columns
    public static final int DIN_VALUE_COL = 2;
    public static final int AIN_VALUE_COL = 3;
    /**
     * Column indices from here on assume the non-init layout with DIn and AIn present; pass them
     * through getCol before use.
     */
    public static final int ACDC_VALUE_COL = 4;
    public static final int GAIN_VALUE_COL = 5;
    public static final int LOW_VALUE_COL = 6;
    public static final int HIGH_VALUE_COL = 7;
    public static final int DEB_VALUE_COL = 8;

    // if table shows init settings (no input value columns)
    private boolean mIsInit;

    // number formatter
    private NumberFormat mValueFormat = GuiUtils.makeDecimalNumberFormat(3, 3);
    /**
     * Used only for the debounce column, while mValueFormat is shared by the AIn reading and both
     * thresholds.
     */
    private NumberFormat mDebounceFormat = GuiUtils.makeDecimalNumberFormat(3, 1);

    // zero and one values
    private ScaledSliderCellEditorAndRenderer mZeroValueRenderer;
    private ScaledSliderCellEditorAndRenderer mZeroValueEditor;
    private ScaledSliderCellEditorAndRenderer mOneValueRenderer;
    private ScaledSliderCellEditorAndRenderer mOneValueEditor;

    // if values can be edited
    private boolean mAreValuesEditable = false;

    public DI449_ValuesTableModel(int layer, boolean init)
    {
        super(layer);

        // The flag must be set before columns are added, since it picks the column set and every
        // later getCol call depends on it.
        mIsInit = init;
        if (!mIsInit)
        {
            addColumn("DIn");
            addColumn("AIn");
        }
        addColumn("DC");
        addColumn("Gain");
        addColumn("Low Threshold");
        addColumn("High Threshold");
        if (mIsInit)
        {
            addColumn("Debounce");
        }
    }

    /**
     * Columns below DIN_VALUE_COL defer to the base class. In non-init mode DIn and AIn (2 and 3)
     * are read-only; in init mode getCol(ACDC_VALUE_COL) is 2, so that branch matches no extra
     * column. Gain is always read-only and the rest follow setValuesEditable.
     */
    @Override
    public boolean isCellEditable(int row, int col)
    {
        // edit only setting columns
        if (col < DIN_VALUE_COL)
            return super.isCellEditable(row, col);
        else if (col < getCol(ACDC_VALUE_COL))
            return false;
        else if (col == getCol(GAIN_VALUE_COL))
            return false;
        else
            return mAreValuesEditable;
    }

    @Override
    public void setupTable(JTable table)
    {
        super.setupTable(table);

        // adjust columns sizes 
        if (!mIsInit)
        {
            table.getColumnModel().getColumn(DIN_VALUE_COL).setPreferredWidth(50);
            table.getColumnModel().getColumn(AIN_VALUE_COL).setPreferredWidth(90);
        }
        table.getColumnModel().getColumn(getCol(ACDC_VALUE_COL)).setPreferredWidth(40);
        table.getColumnModel().getColumn(getCol(GAIN_VALUE_COL)).setPreferredWidth(40);
        table.getColumnModel().getColumn(getCol(LOW_VALUE_COL)).setPreferredWidth(95);
        table.getColumnModel().getColumn(getCol(HIGH_VALUE_COL)).setPreferredWidth(95);
        if (mIsInit)
        {
            table.getColumnModel().getColumn(getCol(DEB_VALUE_COL)).setPreferredWidth(65);
        }

        // centered and trailing-aligned renderers for value columns
        CustomStyledCellRenderer left = new CustomStyledCellRenderer();
        // The centered renderer is reused for DIn and Gain, the trailing one for AIn, the
        // thresholds and debounce.
        left.setCustomAlignment(SwingConstants.CENTER);
        CustomStyledCellRenderer right = new CustomStyledCellRenderer();
        right.setCustomAlignment(SwingConstants.TRAILING);
        if (!mIsInit)
        {
            table.getColumnModel().getColumn(DIN_VALUE_COL).setCellRenderer(left);
            table.getColumnModel().getColumn(AIN_VALUE_COL).setCellRenderer(right);
        }

        // check box
        CheckBoxCellEditorAndRenderer acdcEditor = new CheckBoxCellEditorAndRenderer();
        CheckBoxCellEditorAndRenderer acdcRenderer = new CheckBoxCellEditorAndRenderer();
        // The DC column uses check-box components as both renderer and editor, matching the
        // Boolean values written into it.
        table.getColumnModel().getColumn(getCol(ACDC_VALUE_COL)).setCellRenderer(acdcEditor);
        table.getColumnModel().getColumn(getCol(ACDC_VALUE_COL)).setCellEditor(acdcRenderer);

        table.getColumnModel().getColumn(getCol(GAIN_VALUE_COL)).setCellRenderer(left);
        table.getColumnModel().getColumn(getCol(LOW_VALUE_COL)).setCellRenderer(right);
        table.getColumnModel().getColumn(getCol(HIGH_VALUE_COL)).setCellRenderer(right);
        if (mIsInit)
        {
            table.getColumnModel().getColumn(getCol(DEB_VALUE_COL)).setCellRenderer(right);
        }
    }

    /**
     * Maps a non-init column index to the real one. For example, in init mode ACDC_VALUE_COL 4
     * becomes 2 and DEB_VALUE_COL 8 becomes 6; otherwise the index is returned as is.
     */
    public int getCol(int col)
    {
        if (mIsInit)
            return col - DIN_VALUE_COL;
        else
            return col;
    }

    /**
     * set whether values can be edited
     *
     * @param contEditable
     */
    public void setValuesEditable(boolean contEditable)
    {
        // Takes effect on the next isCellEditable query for the DC, threshold and debounce
        // columns.
        mAreValuesEditable = contEditable;
    }

    /**
     * add new channel row to table
     *
     * @param name channel name
     * @param din int value
     * @param ain string value (processed)
     */
    public void addChannelRow(String name, String din, String ain)
    {
        // process name
        String rowName = "DIn";
        // The label is derived from the row count before insertion, so the first row is "DIn0" and
        // the third "DIn2".
        rowName += getRowCount();

        Vector newChan = new Vector();
        newChan.add(rowName);
        newChan.add(name);
        newChan.add(din);
        newChan.add(ain);

        addRow(newChan);
    }

    /**
     * clear input values
     *
     */
    public void clearInputValues()
    {
        // Init tables have no DIn or AIn columns, so writing them would land on configuration
        // columns.
        if (mIsInit)
            return;

        for (int i = 0; i < getRowCount(); i++)
        {
            setValueAt("", i, DIN_VALUE_COL);
            setValueAt("", i, AIN_VALUE_COL);
        }
    }

    public void clearConfigurationValues()
    {
        for (int i = 0; i < getRowCount(); i++)
        {
            // DC is reset to false rather than an empty string so that getIsDC can still cast the
            // cell to boolean after clearing.
            setValueAt(false, i, getCol(ACDC_VALUE_COL));
            setValueAt("", i, getCol(GAIN_VALUE_COL));
            setValueAt("", i, getCol(LOW_VALUE_COL));
            setValueAt("", i, getCol(HIGH_VALUE_COL));
            if (mIsInit)
            {
                setValueAt("", i, getCol(DEB_VALUE_COL));
            }
        }
    }

    /**
     * set input values
     *
     * @param chanIdx
     * @param din
     * @param ain
     * @param isDC
     */
    public void setInputValues(int chanIdx, int din, double ain, boolean isDC)
    {
        if (mIsInit)
            return;

        setValueAt(Integer.toString(din), chanIdx, DIN_VALUE_COL);
        // The reading is formatted with mValueFormat and the unit "V" appended directly, with no
        // space.
        setValueAt(mValueFormat.format(ain) + "V", chanIdx, AIN_VALUE_COL);
    }

    /**
     * set configuration values
     *
     * @param chanIdx
     * @param isDC
     * @param gainIdx
     * @param low
     * @param high
     * @param debounce
     */
    public void setConfigurationValues(int chanIdx, boolean isDC, int gainIdx, double low, double high, double debounce)
    {
        // Gain is stored as an Integer, which getGain turns back into an int through its string
        // form.
        setValueAt(isDC, chanIdx, getCol(ACDC_VALUE_COL));
        setValueAt(gainIdx, chanIdx, getCol(GAIN_VALUE_COL));
        setValueAt(mValueFormat.format(low), chanIdx, getCol(LOW_VALUE_COL));
        setValueAt(mValueFormat.format(high), chanIdx, getCol(HIGH_VALUE_COL));
        if (mIsInit)
        {
            setValueAt(mDebounceFormat.format(debounce), chanIdx, getCol(DEB_VALUE_COL));
        }
    }

    public void setConfigurationValues(int chanIdx, boolean isDC, int gainIdx, int low, int high, int debounce)
    {
        setValueAt(isDC, chanIdx, getCol(ACDC_VALUE_COL));
        setValueAt(gainIdx, chanIdx, getCol(GAIN_VALUE_COL));
        // Masks the value to 16 bits, prints it in hex, pads it to four digits with zeros and
        // upper-cases it: low 255 gives "ff", then "00FF", shown as "0x00FF"; low -1 gives
        // "0xFFFF".
        setValueAt("0x" + String.format("%4s", Integer.toHexString(low & 0xffff)).replace(' ', '0').toUpperCase(), chanIdx, getCol(LOW_VALUE_COL));
        setValueAt("0x" + String.format("%4s", Integer.toHexString(high & 0xffff)).replace(' ', '0').toUpperCase(), chanIdx, getCol(HIGH_VALUE_COL));
        if (mIsInit)
        {
            // Debounce is shown in decimal, padded with zeros to at least four digits, so 25
            // becomes "0025".
            setValueAt(String.format("%4s", Integer.toString(debounce)).replace(' ', '0').toUpperCase(), chanIdx, getCol(DEB_VALUE_COL));
        }
    }

    /**
     * get DC setting
     *
     * @param chanIdx
     */
    public boolean getIsDC(int chanIdx)
    {
        // Relies on the DC cell holding a Boolean, as written by setConfigurationValues and
        // clearConfigurationValues.
        return (boolean) getValueAt(chanIdx, getCol(ACDC_VALUE_COL));
    }

    /**
     * get gain setting
     *
     * @param chanIdx
     */
    public int getGain(int chanIdx)
    {
        // Parses the cell's string form; after clearConfigurationValues the cell is an empty
        // string and the parse throws NumberFormatException.
        return new Integer(getValueAt(chanIdx, getCol(GAIN_VALUE_COL)).toString()).intValue();
    }

    /**
     * get low threshold setting
     *
     * @param chanIdx
     */
    public float getLowThreshold(int chanIdx)
    {
        // Parses the displayed text back into a number, so the value carries only the precision
        // mValueFormat kept when it was written.
        return new Double(getValueAt(chanIdx, getCol(LOW_VALUE_COL)).toString()).floatValue();
    }

    /**
     * get high threshold setting
     *
     * @param chanIdx
     */
    public float getHighThreshold(int chanIdx)
    {
        return new Double(getValueAt(chanIdx, getCol(HIGH_VALUE_COL)).toString()).floatValue();
    }

    /**
     * get debounce setting
     *
     * @param chanIdx
     */
    public float getDebounce(int chanIdx)
    {
        // Reads the debounce column, which the constructor adds only in init mode.
        return new Double(getValueAt(chanIdx, getCol(DEB_VALUE_COL)).toString()).floatValue();
    }
}
