/*
 * Carries a table cell's row and column along with the object that raised the event. Both indices
 * are fixed in the constructor and can only be read afterward.
 */
package com.branorio.ui;

import java.util.EventObject;

//------------------------------------------------------------------------------

/**
 * TableCellChangeEvent
 */
public class TableCellChangeEvent extends EventObject
{
    //--------------------------------------------------------------------------
    //
    // Constructor.
    //
    //--------------------------------------------------------------------------
    
    public TableCellChangeEvent(Object source, int cellRow, int cellColumn)
    {
        // EventObject rejects a null source with an IllegalArgumentException, so a source must
        // always be supplied.
        super(source);
        // Row and column are stored exactly as given, with no range check, so negative or
        // out-of-range indices pass through unchanged.
        mRow    = cellRow;
        mColumn = cellColumn;
    }

    //--------------------------------------------------------------------------
    //
    // Accessor methods.
    //
    //--------------------------------------------------------------------------
    
    public int getRow()
    {
        return mRow;
    }
    
    public int getColumn()
    {
        return mColumn;
    }
    
    //--------------------------------------------------------------------------
    
    private int mRow;
    private int mColumn;
}

//------------------------------------------------------------------------------
