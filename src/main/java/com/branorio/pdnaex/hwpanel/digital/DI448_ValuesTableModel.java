package com.branorio.pdnaex.hwpanel.digital;

import com.branorio.pdnaex.hwpanel.DeviceLayerChannelTableModel;
import com.branorio.ui.CustomStyledCellRenderer;
import com.branorio.ui.GuiUtils;

import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Value model for DI-448 channels. Columns 0 and 1 hold the generated row name and the channel
 * name. They are followed by read-only digital and analog input text.
 */
@SuppressWarnings("serial")
public class DI448_ValuesTableModel extends DeviceLayerChannelTableModel
{
    // channel columns
    public static final int DIN_VALUE_COL = 2;
    public static final int AIN_VALUE_COL = 3;

    // number formatter
    private NumberFormat mValueFormat = GuiUtils.makeDecimalNumberFormat(4, 4);

    public DI448_ValuesTableModel(int layer)
    {
        super(layer);

        addColumn("DIn");
        addColumn("AIn");
    }

    @Override
    public boolean isCellEditable(int row, int col)
    {
        // edit only setting columns
        if (col < DIN_VALUE_COL)
            return super.isCellEditable(row, col);
        else // all other columns are not editable
            return false;
    }

    public void setupTable(JTable table)
    {
        super.setupTable(table);

        // adjust columns sizes
        table.getColumnModel().getColumn(DIN_VALUE_COL).setPreferredWidth(50);
        table.getColumnModel().getColumn(AIN_VALUE_COL).setPreferredWidth(70);

        // trailing-aligned renderer for analog value column
        CustomStyledCellRenderer editor = new CustomStyledCellRenderer();
        editor.setCustomAlignment(SwingConstants.TRAILING);
        table.getColumnModel().getColumn(AIN_VALUE_COL).setCellRenderer(editor);
    }

    /**
     * add new channel row to table
     *
     * @param name channel name
     * @param din digital input value
     * @param ain analog input value
     */
    public void addChannelRow(String name, int din, double ain)
    {
        // Both values are stored as preformatted strings, so the table shows exactly the text
        // built here.
        addChannelRow(name, Integer.toString(din), mValueFormat.format(ain));
    }

    /**
     * add new channel row to table
     *
     * @param name channel name
     * @param din digital input value (processed)
     * @param ain analog input value (processed)
     */
    public void addChannelRow(String name, String din, String ain)
    {
        // process name
        String rowName = "DIn";
        // Row names follow the insertion index: the first row becomes "DIn0" and the third "DIn2".
        // Rows must be added in channel order for names and indices to match.
        rowName += getRowCount();

        Vector newChan = new Vector();
        newChan.add(rowName);
        newChan.add(name);
        newChan.add(din);
        newChan.add(ain);

        addRow(newChan);
    }

    /**
     * set input values
     *
     * @param chanIdx
     * @param din
     * @param ain
     */
    public void setInputValues(int chanIdx, int din, double ain)
    {
        setValueAt(Integer.toString(din), chanIdx, DIN_VALUE_COL);
        setValueAt(mValueFormat.format(ain), chanIdx, AIN_VALUE_COL);
    }

    /**
     * set input values
     *
     * @param chanIdx
     * @param din
     * @param ain
     * @param sourceName
     * @param resolution
     */
    public void setInputValues(int chanIdx, int din, double ain,
            String sourceName, int resolution)
    {
        setValueAt(Integer.toString(din), chanIdx, DIN_VALUE_COL);
        // The source name is appended after a space, so this cell no longer holds only the number.
        setValueAt(mValueFormat.format(ain) + " " + sourceName, chanIdx, AIN_VALUE_COL);
    }

    public void clearInputValues()
    {
        // Cells are blanked instead of removing rows, so row indices stay aligned with channel
        // indices.
        for (int i = 0; i < getRowCount(); i++)
        {
            setValueAt("", i, DIN_VALUE_COL);
            setValueAt("", i, AIN_VALUE_COL);
        }
    }
}
