package com.branorio.pdnaex.pinout;

import com.branorio.ui.CustomStyledCellRenderer;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * \brief Specializes the pin connector data model to handle D38999-style
 * 128-pin connectors.
 * 
 */
public class Connector128TableModel extends ConnectorTableModelBase
{
	// Fixed information for the table
	private static final int ROWS = 24;
	/**
	 * The model has COLUMNS * 2 = 6 columns. Even indices hold pin numbers and odd indices hold
	 * labels.
	 */
	private static final int COLUMNS = 3;  // 6 actual: each has a pin number and a label column

	// Pin numbers that end a column on the connector. A divider row is
	// drawn after each of the listed pin numbers.
	private static final int[] BOTTOMPIN = {
		7, 14, 24, 35, 47, 58, 70, 81, 93, 104, 114, 121
	};
	
	// ********************* Constructor *********************
	public Connector128TableModel(String[] labels, boolean swap)
	{
		super(labels);

		setColumnCount(COLUMNS * 2);
		setRowCount(ROWS);
		populateCells(labels, swap);
	}

	// ********************* public interface *********************
	public void setupTable(JTable table)
	{
		CustomStyledCellRenderer green = new CustomStyledCellRenderer();
		green.setCustomAlignment(SwingConstants.CENTER);
		green.setCustomColors(Color.WHITE, new Color(0f, 0.5f, 0f) , true);

		// can't click in a table, and we want to blend in with the container background
		table.setEnabled(false);
		table.setShowGrid(false);
		table.setIntercellSpacing(new Dimension(1, 1));
		table.setBackground(new Color(table.getParent().getBackground().getRGB(), false));
		table.setFont(sCellFont);
		table.setRowHeight(mRowHeight);
		
		for(int i = 0; i < COLUMNS; ++i)
		{
			table.getColumnModel().getColumn(i*2).setPreferredWidth(mNumberColWidth);
			table.getColumnModel().getColumn(i*2+1).setPreferredWidth(mLabelColWidth);
			table.getColumnModel().getColumn(i*2).setCellRenderer(sPinNumRenderer);
			CustomStyledCellRenderer renderer = new CustomStyledCellRenderer();
			renderer.setCustomAlignment(SwingConstants.LEADING);
			table.getColumnModel().getColumn(i*2+1).setCellRenderer(renderer);
		}
	}
	
	// ********************* private (helper) interface *********************

	/**
	 * \brief Fill in the cells of the data model. 
	 * 
	 * @param labels	The labels to use.
	 * @param swap		If true, pins 1 to 64 are shown; otherwise pins 65 to 128.
	 */
	private void populateCells(String[] labels, boolean swap)
	{
		// When swap is true the table shows pins 1 to 64, otherwise pins 65 to 128. labels[0] is
		// always the first pin shown.
		int pinNumberOffset = swap ? 1 : 65;
		int rowPos;
		int pinNumber = pinNumberOffset - 1; //start at one less so loop increments to correct number
		
		for(int col = 0; col < COLUMNS; ++col)
		{
			// For each of our 3 columns, fill the rows top to bottom with
			// consecutive pin numbers, inserting a divider row after each
			// pin listed in BOTTOMPIN.
			
			// Index of the label column; the pin number goes in the column before it
			int column = col * 2 + 1;
			
			for(rowPos = 0; rowPos < ROWS; ++rowPos)
			{
				++pinNumber;
				
				// The loop stops at the last pin of the half, so any rows left in the final column
				// stay empty.
				if(pinNumber > (swap ? 64 : 128))
				{
					break;
				}
				
				setValueAt(pinNumber, rowPos, column-1);
				
				// Pins past the end of labels show "N/C". For example, with 40 labels and swap
				// false, pins 65 to 104 get labels and 105 to 128 get "N/C".
				if(pinNumber < labels.length + pinNumberOffset)
				{
					setValueAt(labels[pinNumber - 1 - (pinNumberOffset - 1)], rowPos, column);
				}
				else
				{
					setValueAt("N/C", rowPos, column);
				}
				
				for(int k = 0; k < BOTTOMPIN.length; k++)
				{
					if(pinNumber == BOTTOMPIN[k])
					{
						// A divider takes up a row of its own in the same column, so rowPos moves
						// past it. Only the label cell of that row is filled.
						++rowPos;
						setValueAt("------", rowPos, column);
					}
				}
			}	
		}
	}
}
