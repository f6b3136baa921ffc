/*
 * Renders readings table cells, optionally with a chosen font and, for non-empty cells, a shaded
 * padded box; each column type gets its own configured instance.
 */
package com.branorio.pdnaex.hwpanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer for the readings table.
 */
public class ReadingsCellRenderer extends DefaultTableCellRenderer
{
	private static final int CELL_PADDING = 4;
	
    private Color mValueBackground;
    private Font mColumnFont;
    
    @Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column)
	{
		// The superclass sets this cell's text, colours and border; the overrides below come after
		// it so they replace its choices.
		JLabel cell = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                
                if (mColumnFont != null)
                {
                    cell.setFont(mColumnFont);
                }
                
		if (mValueBackground != null)
		{
                // Empty cells (null value) blend into the table background, so only cells holding
                // text show the shaded box.
                cell.setBackground(value == null? table.getBackground() : mValueBackground);
                cell.setBorder(BorderFactory.createEmptyBorder(CELL_PADDING, CELL_PADDING, CELL_PADDING, CELL_PADDING));
			
		}
		
		return cell;
	}
    
    public void setColumnFont(Font f)
    {
        mColumnFont = f;
    }
    
    public void setValueBackground(Color c)
    {
        mValueBackground = c;
    }
}
