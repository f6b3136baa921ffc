/*
 * Callback interface whose single method receives a TableCellChangeEvent holding a cell's row and
 * column.
 */
package com.branorio.ui;

//------------------------------------------------------------------------------

public interface TableCellChangeListener
{
    void tableCellValueChanged(TableCellChangeEvent event);
}

//------------------------------------------------------------------------------
