package com.branorio.pdnaex.pinout;

import com.branorio.ui.CustomStyledCellRenderer;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * \brief Specializes the pin connector data model to handle the 62-pin DB62 connector.
 * 
 *
 */
public class Connector62TableModel extends ConnectorTableModelBase
{
	// Data that defines the connector type
	private static final int 
		PINNUMCOL1 = 0, PINNUMCOL2 = 2, PINNUMCOL3 = 4,
		PINLABELCOL1 = 1, PINLABELCOL2 = 3, PINLABELCOL3 = 5;

	// ********************* Constructor *********************
	public Connector62TableModel(String[] labels)
	{
		super(labels);
		
		// Six columns hold three number/label pairs, and 21 rows hold one pair's worth of pins.
		setColumnCount(6);
		setRowCount(21);
		populateCells(labels);
	}

	// ********************* public interface *********************
	public void setupTable(JTable table)
	{
		// can't click in a table, and we want to blend in with the container background
		table.setEnabled(false);
		table.setShowGrid(false);
		table.setIntercellSpacing(new Dimension(1, 1));
		table.setBackground(new Color(table.getParent().getBackground().getRGB(), false));
		table.setFont(sCellFont);
		table.setRowHeight(mRowHeight);
		
		// We're filling the rightmost column pair first, then the center,
		// then the leftmost; the even columns hold the pin numbers and the
		// odd columns the corresponding signal labels.
		
		// Set the column width for the pin numbers
		table.getColumnModel().getColumn(PINNUMCOL3).setPreferredWidth(mNumberColWidth);
		table.getColumnModel().getColumn(PINNUMCOL2).setPreferredWidth(mNumberColWidth);
		table.getColumnModel().getColumn(PINNUMCOL1).setPreferredWidth(mNumberColWidth);
		
		// and the pin labels
		table.getColumnModel().getColumn(PINLABELCOL3).setPreferredWidth(mLabelColWidth);
		table.getColumnModel().getColumn(PINLABELCOL2).setPreferredWidth(mLabelColWidth);
		table.getColumnModel().getColumn(PINLABELCOL1).setPreferredWidth(mLabelColWidth);
		
		// Assign the pin number renderers
		table.getColumnModel().getColumn(PINNUMCOL3).setCellRenderer(sPinNumRenderer);
		table.getColumnModel().getColumn(PINNUMCOL2).setCellRenderer(sPinNumRenderer);
		table.getColumnModel().getColumn(PINNUMCOL1).setCellRenderer(sPinNumRenderer);
		
		// Create and assign the signal label renderer
		CustomStyledCellRenderer renderer = new CustomStyledCellRenderer();
		renderer.setCustomAlignment(SwingConstants.LEADING);
		table.getColumnModel().getColumn(PINLABELCOL3).setCellRenderer(renderer);
		table.getColumnModel().getColumn(PINLABELCOL2).setCellRenderer(renderer);
		table.getColumnModel().getColumn(PINLABELCOL1).setCellRenderer(renderer);
	}

	// ********************* private (helper) interface *********************
	/**
	 * \brief Fill in the cells of the data model. 
	 * 
	 * @param labels	The labels to use.
	 */
	private void populateCells(String[] labels)
	{
		for(int i = 0; i < 21 ; ++i )
		{
			// Pins 1 to 21 run from the bottom up in the right pair: pin 1 is in row 20 and pin 21
			// in row 0.
			setValueAt(i + 1, 20 - i, PINNUMCOL3);
			// The first two loops read labels[0] to labels[41] unconditionally, so labels needs at
			// least 42 entries.
			setValueAt(labels[i], 20 - i, PINLABELCOL3);
		}

		for(int i = 21; i < 42 ; ++i)
		{
			// Pins 22 to 42 fill the center pair the same way: pin 22 is in row 20 and pin 42 in
			// row 0.
			setValueAt(i + 1, 41 - i, PINNUMCOL2);
			setValueAt(labels[i], 41 - i, PINLABELCOL2);
		}

		for(int i = 42; i < labels.length ; ++i)
		{
			// Pins 43 to 62 start at row 19 and end with pin 62 in row 0, so row 20 of the left
			// pair is empty.
			setValueAt(i + 1, 61 - i, PINNUMCOL1);
			setValueAt(labels[i], 61 - i, PINLABELCOL1);
		}
	}
}
