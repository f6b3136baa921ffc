package com.branorio.pdnaex.hwpanel.digital;

import com.branorio.pdnaex.hwpanel.DeviceLayerChannelTableModel;
import com.branorio.ui.RadioButtonCellEditorAndRenderer;

import java.util.Vector;

import javax.swing.JTable;

/**
 * Port direction model. Each row has In and Out radio-button cells, which enforceValueConsistency
 * keeps from both being true.
 */
@SuppressWarnings("serial")
public class DIO403_ConfigTableModel extends DeviceLayerChannelTableModel
{
    // port in/out columns
    public static final int IN_COL = 2;
    public static final int OUT_COL = 3;

    // if values can be edited
    private boolean mAreValuesEditable = true;

    public DIO403_ConfigTableModel(int layer)
    {
        super(layer);

        addColumn("In");
        addColumn("Out");
    }

    @Override
    public boolean isCellEditable(int row, int col)
    {
        // edit only setting columns
        if (col < IN_COL)
            return super.isCellEditable(row, col);
        // in/out columns editable only if values can be edited
        else
            return mAreValuesEditable;
    }

    @Override
    public void setupTable(JTable table)
    {
        super.setupTable(table);

        // adjust columns sizes
        table.getColumnModel().getColumn(IN_COL).setPreferredWidth(35);
        table.getColumnModel().getColumn(OUT_COL).setPreferredWidth(35);

        // set radio button editor & renderer for in/out columns
        table.getColumnModel().getColumn(IN_COL).setCellRenderer(new RadioButtonCellEditorAndRenderer());
        table.getColumnModel().getColumn(IN_COL).setCellEditor(new RadioButtonCellEditorAndRenderer());
        table.getColumnModel().getColumn(OUT_COL).setCellRenderer(new RadioButtonCellEditorAndRenderer());
        table.getColumnModel().getColumn(OUT_COL).setCellEditor(new RadioButtonCellEditorAndRenderer());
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
     * @param in port is input
     */
    public void addPortRow(String name, boolean in)
    {
        // process name
        String rowName = "DIO";
        rowName += getRowCount();

        Vector newChan = new Vector();
        newChan.add(rowName);
        newChan.add(name);
        newChan.add(in);
        // Out starts as the inverse of In, so exactly one is selected on a new row.
        newChan.add(!in);

        addRow(newChan);
    }

    /**
     * get port input & output settings
     *
     * @param port port number
     * @return true if port is input
     */
    public boolean getPortSettings(int port)
    {
        // Only In is read. A row with both cells false reports as output.
        return (boolean) getValueAt(port, IN_COL);
    }

    /**
     * Setting one column true clears the other. Setting a cell false leaves the other unchanged,
     * so both can end up false.
     */
    protected void enforceValueConsistency(int row, int col)
    {
        if (col == IN_COL)
        {
            if ((boolean) getValueAt(row, col))
                setValueAt(Boolean.FALSE, row, OUT_COL);
        }
        else if (col == OUT_COL)
        {
            if ((boolean) getValueAt(row, col))
                setValueAt(Boolean.FALSE, row, IN_COL);
        }
    }
}
