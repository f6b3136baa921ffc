package com.branorio.pdnaex.hwpanel.digital;

import com.branorio.pdnaex.hwpanel.DeviceLayerChannelTableModel;
import com.branorio.ui.CheckBoxCellEditorAndRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;

/**
 * Output data model: one checkbox column per line, highest line first. Values are packed to and
 * from an int bit mask.
 */
@SuppressWarnings("serial")
public class DIO403_OutputTableModel extends DeviceLayerChannelTableModel
{
    // first column for line data
    public static final int FIRST_LINE_COL = 2;

    // line count
    private int mLineCount;

    // if values can be edited
    private boolean mAreValuesEditable = true;
    // if row is input
    private List<Boolean> mIsRowInput = new ArrayList<Boolean>();

    public DIO403_OutputTableModel(int layer, int lineCnt)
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
        // line columns editable only for output rows
        else
        {
            // mIsRowInput needs an entry for every row. addPortRow pads it with false, so new rows
            // start as output rows.
            return mAreValuesEditable && !mIsRowInput.get(row);
        }
    }

    @Override
    public void setupTable(JTable table)
    {
        super.setupTable(table);

        // adjust columns sizes
        for (int col = FIRST_LINE_COL; col < getColumnCount(); col++)
        {
            table.getColumnModel().getColumn(col).setPreferredWidth(19);
        }

        // set line checkbox editor/renderer
        CheckBoxCellEditorAndRenderer lineEditor = new CheckBoxCellEditorAndRenderer();
        CheckBoxCellEditorAndRenderer lineRenderer = new CheckBoxCellEditorAndRenderer();
        for (int col = FIRST_LINE_COL; col < getColumnCount(); col++)
        {
            table.getColumnModel().getColumn(col).setCellEditor(lineEditor);
            table.getColumnModel().getColumn(col).setCellRenderer(lineRenderer);
        }
    }

    /**
     * set whether values can be edited
     *
     * @param areValuesEditable
     */
    public void setValuesEditable(boolean areValuesEditable)
    {
        mAreValuesEditable = areValuesEditable;
    }

    /**
     * add new port row to table
     *
     * @param name port name
     * @param dataOut port output data
     */
    public void addPortRow(String name, int dataOut)
    {
        // process name
        String rowName = "DIO";
        rowName += getRowCount();

        Vector newChan = new Vector();
        newChan.add(rowName);
        newChan.add(name);

        for (int i = FIRST_LINE_COL; i < getColumnCount(); i++)
        {
            // Bit colToLine(i) of dataOut fills column i. With 8 lines, 0x05 sets lines 0 and 2,
            // the two rightmost columns.
            newChan.add(((dataOut >> colToLine(i)) & 0x01) == 1);
        }

        addRow(newChan);

        // Padding runs after addRow so the list reaches the new row count.
        while (mIsRowInput.size() < getRowCount())
            mIsRowInput.add(false);
    }

    /**
     * get port output values
     *
     * @param portIdx port idx
     * @return port output values as bit mask
     */
    public int getPortValues(int portIdx)
    {
        int ret = 0;
        // Line i maps to bit i. Java masks shift counts to 5 bits, so lines past 31 would fold
        // back onto low bits.
        for (int i = 0; i < mLineCount; i++)
        {
            if ((boolean) getValueAt(portIdx, lineToCol(i)))
                ret |= 1 << i;
        }

        return ret;
    }

    /**
     * set if row data is used by input
     *
     * @param row
     * @param isInput
     */
    public void setPortIsInput(int row, boolean isInput)
    {
        // The row must already exist, because set does not grow the list.
        mIsRowInput.set(row, isInput);
    }

    // convert line number to table column
    private int lineToCol(int line)
    {
        // For 8 lines, firstCol = 8 + 2 - 1 = 9, so line 0 is column 9 and line 7 is column 2.
        int firstCol = mLineCount + FIRST_LINE_COL - 1;

        return firstCol - line;
    }

    // convert table column to line number
    private int colToLine(int col)
    {
        int firstCol = mLineCount + FIRST_LINE_COL - 1;

        return firstCol - col;
    }
}
