package com.branorio.pdnaex.hwpanel.digital;

import com.branorio.pdnaex.hwmodel.digital.DIOL_InitSdPortRecord;
import com.branorio.pdnaex.hwpanel.DeviceLayerChannelTableModel;
import com.branorio.ui.CheckBoxCellEditorAndRenderer;

import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * Initial port settings model: a Mode column holding "Input" or "Output", then one checkbox column
 * per line, highest line first.
 */
@SuppressWarnings("serial")
public class DIO403_InitSdTableModel extends DeviceLayerChannelTableModel
{
    // mode columns
    public static final int MODE_COL = 2;
    /**
     * Line columns start right after Mode and run up to getColumnCount().
     */
    public static final int FIRST_LINE_COL = MODE_COL + 1;

    // port input & output name strings
    private static final String INPUT_STR = "Input";
    private static final String OUTPUT_STR = "Output";

    // line count
    private int mLineCount;

    // if values can be edited
    private boolean mAreValuesEditable = true;

    public DIO403_InitSdTableModel(int layer, int lineCnt)
    {
        super(layer);

        // store line count
        mLineCount = lineCnt;

        addColumn("Mode");
        for (int i = 0; i < mLineCount; i++)
        {
            // Headers count down: with 8 lines, columns 3 to 10 are labelled "7" to "0".
            addColumn(Integer.toString(colToLine(FIRST_LINE_COL + i)));
        }
    }

    @Override
    public boolean isCellEditable(int row, int col)
    {
        // edit only setting columns
        if (col < MODE_COL)
            return super.isCellEditable(row, col);
        // mode and line columns
        else
        {
            boolean isCellEditable = false;

            // mode column is editable
            if (col == MODE_COL)
            {
                isCellEditable = mAreValuesEditable;
            }
            // line columns editable only if output
            else if (col >= FIRST_LINE_COL)
            {
                // A row's line cells unlock only while its mode text equals OUTPUT_STR. Input rows
                // keep their line values but cannot edit them.
                isCellEditable = mAreValuesEditable && getValueAt(row, MODE_COL).toString().equals(OUTPUT_STR);
            }
            return isCellEditable;
        }
    }

    @Override
    public void setupTable(JTable table)
    {
        super.setupTable(table);

        // adjust columns sizes
        table.getColumnModel().getColumn(MODE_COL).setPreferredWidth(70);
        for (int col = FIRST_LINE_COL; col < getColumnCount(); col++)
        {
            table.getColumnModel().getColumn(col).setPreferredWidth(19);
        }

        // set combo box editor for mode column (editor & renderer through
        // editor)
        JComboBox modeCombo = new JComboBox();
        modeCombo.addItem(INPUT_STR);
        modeCombo.addItem(OUTPUT_STR);
        // The combo items are the same strings the model stores, so the equals checks on the mode
        // cell keep working after an edit.
        table.getColumnModel().getColumn(MODE_COL).setCellEditor(new DefaultCellEditor(modeCombo));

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
     * @param init port init settings
     */
    public void addPortRow(String name, DIOL_InitSdPortRecord init)
    {
        // process name
        String rowName = "DIO";
        rowName += getRowCount();

        Vector newChan = new Vector();
        newChan.add(rowName);
        newChan.add(name);
        newChan.add(init.isInput() ? INPUT_STR : OUTPUT_STR);

        // vals is indexed by line number and must have at least mLineCount entries.
        boolean[] vals = init.getValues();
        for (int i = 0; i < mLineCount; i++)
        {
            newChan.add(vals[colToLine(FIRST_LINE_COL + i)]);
        }

        addRow(newChan);
    }

    /**
     * get port init settings
     *
     * @param portIdx port idx
     * @return port init settings
     */
    public DIOL_InitSdPortRecord getPortSettings(int portIdx)
    {
        boolean isInput = getValueAt(portIdx, MODE_COL).toString().equals(INPUT_STR);

        boolean[] vals = new boolean[mLineCount];
        for (int i = 0; i < mLineCount; i++)
        {
            // Read back by line, so vals[0] comes from the rightmost column.
            vals[i] = (boolean) getValueAt(portIdx, lineToCol(i));
        }

        return new DIOL_InitSdPortRecord(isInput, vals);
    }

    // convert line number to table column
    private int lineToCol(int line)
    {
        // firstCol is the column of line 0, which is the last column. For 8 lines, 8 + 3 - 1 = 10,
        // so line 7 maps to column 3. The mapping is its own inverse, which is why colToLine uses
        // the same formula.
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
