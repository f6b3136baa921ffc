package com.branorio.pdnaex.pinout;

import com.branorio.ui.CustomStyledCellRenderer;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * \brief Specializes the pin connector data model to handle the D-sub 37-pin connector.
 * 
 *
 */
public class Connector37TableModel extends ConnectorTableModelBase
{
	// Data that defines the connector type
	private static final int PINNUMCOL1 = 1;
	/**
	 * The left pair is mirrored: the label is in column 0 and the pin number in column 1, so each
	 * label sits beside its number.
	 */
	private static final int PINLABELCOL1 = 0;
	private static final int PINNUMCOL2 = 2;
	private static final int PINLABELCOL2 = 3;

	// ********************* Constructor *********************
	public Connector37TableModel(String[] labels)
	{
		super(labels);
		
		setColumnCount(4);
		// With 19 rows, pins 1 to 19 fill the right pair and pins 20 to 37 fill the left pair.
		setRowCount(19);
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
		
		table.getColumnModel().getColumn(PINNUMCOL2).setPreferredWidth(mNumberColWidth);
		table.getColumnModel().getColumn(PINNUMCOL1).setPreferredWidth(mNumberColWidth);
		table.getColumnModel().getColumn(PINLABELCOL2).setPreferredWidth(mLabelColWidth);
		table.getColumnModel().getColumn(PINLABELCOL1).setPreferredWidth(mLabelColWidth);
		table.getColumnModel().getColumn(PINNUMCOL2).setCellRenderer(sPinNumRenderer);
		table.getColumnModel().getColumn(PINNUMCOL1).setCellRenderer(sPinNumRenderer);

		CustomStyledCellRenderer renderer = new CustomStyledCellRenderer();
		renderer.setCustomAlignment(SwingConstants.LEADING);
		table.getColumnModel().getColumn(PINLABELCOL2).setCellRenderer(renderer);

		renderer = new CustomStyledCellRenderer();
		renderer.setCustomAlignment(SwingConstants.TRAILING);
		// Trailing alignment pushes the left labels against the pin number column to their right.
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
		for(int i = 0; i < 19; ++i )
		{
			// Pins are filled from the bottom up: pin 1 goes in row 18 and pin 19 in row 0.
			setValueAt(i + 1, 18 - i, PINNUMCOL2);
			// This reads labels[0] to labels[18] unconditionally, so labels needs at least 19
			// entries.
			setValueAt(labels[i], 18 - i, PINLABELCOL2);
		}

		for(int i = 19; i < labels.length; ++i)
		{
			// Pin 20 goes in row 17 and pin 37 in row 0, which leaves row 18 of the left pair
			// empty.
			setValueAt(i + 1, 36 - i, PINNUMCOL1);
			setValueAt(labels[i], 36 - i, PINLABELCOL1);
		}
	}
}
