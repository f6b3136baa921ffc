package com.branorio.pdnaex.hwpanel.digital;

import com.branorio.pdnaex.hwpanel.DeviceLayerChannelTableModel;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Read-only input display with one column per line, highest line first. Each cell holds "1", "0"
 * or blank.
 */
@SuppressWarnings("serial")
public class DIO403_ValuesTableModel extends DeviceLayerChannelTableModel
{
    // data columns
    static final int FIRST_LINE_COL = 2;

    // line count
    private int mLineCount;

    public DIO403_ValuesTableModel(int layer, int lineCnt)
    {
        super(layer);

        // store line count
        mLineCount = lineCnt;

        for (int i = 0; i < mLineCount; i++)
        {
            addColumn(Integer.toString(colToLine(FIRST_LINE_COL + i)));
        }
    }

    @Override
    public boolean isCellEditable(int row, int col)
    {
        // edit only setting columns
        if (col < FIRST_LINE_COL)
            return super.isCellEditable(row, col);
        // all other columns are not editable
        return false;
    }

    @Override
    public void setupTable(JTable table)
    {
        super.setupTable(table);

        // adjust columns sizes
        for (int col = FIRST_LINE_COL; col < getColumnCount(); col++)
        {
            table.getColumnModel().getColumn(col).setPreferredWidth(18);
        }

        // set centered line value renderer
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        for (int i = 0; i < mLineCount; i++)
        {
            table.getColumnModel().getColumn(FIRST_LINE_COL + i).setCellRenderer(renderer);
        }
    }

    /**
     * add new port row to table
     *
     * @param name port name
     * @param dataIn port data in
     */
    public void addPortRow(String name, int dataIn)
    {
        // process name
        String rowName = "DIO";
        rowName += getRowCount();

        Vector newChan = new Vector();
        newChan.add(rowName);
        newChan.add(name);

        for (int i = FIRST_LINE_COL; i < getColumnCount(); i++)
        {
            // Same bit-to-column mapping as setInputValue. With 8 lines, dataIn 0x80 shows "1"
            // only in the leftmost line column.
            newChan.add(((dataIn >> colToLine(i)) & 0x01) == 1 ? "1" : "0");
        }

        addRow(newChan);
    }

    /**
     * add new port row to table
     *
     * @param name port name
     */
    public void addPortRow(String name)
    {
        // process name
        String rowName = "DIO";
        rowName += getRowCount();

        Vector newChan = new Vector();
        newChan.add(rowName);
        newChan.add(name);

        // Placeholder row with blank line cells until setInputValue fills it.
        for (int i = 0; i < mLineCount; i++)
        {
            newChan.add("");
        }

        addRow(newChan);
    }

    // convert line number to table column
    private int lineToCol(int line)
    {
        // For 8 lines, firstCol = 8 + 2 - 1 = 9, so line 0 is column 9. The formula is its own
        // inverse.
        int firstCol = mLineCount + FIRST_LINE_COL - 1;

        return firstCol - line;
    }

    // convert table column to line number
    private int colToLine(int col)
    {
        int firstCol = mLineCount + FIRST_LINE_COL - 1;

        return firstCol - col;
    }

    /**
     * set input value
     *
     * @param port port number
     * @param inputData input data
     */
    public void setInputValue(int port, int inputData)
    {
        for (int i = 0; i < mLineCount; i++)
        {
            // port is the row index. Bit i goes to the column of line i.
            setValueAt(((inputData >> i) & 0x01) == 1 ? "1" : "0", port, lineToCol(i));
        }
    }

    public void clearInputValues()
    {
        for (int row = 0; row < getRowCount(); row++)
        {
            for (int i = 0; i < mLineCount; i++)
            {
                // Blanks every line cell but keeps the rows.
                setValueAt("", row, lineToCol(i));
            }
        }
    }
}
