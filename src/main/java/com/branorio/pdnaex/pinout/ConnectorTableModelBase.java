package com.branorio.pdnaex.pinout;

import com.branorio.ui.CustomStyledCellRenderer;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

/**
 * \brief Base class for connector data representation. Derived classes are associated
 * with each type of connector we may need to draw.
 * 
 *
 */
public abstract class ConnectorTableModelBase extends DefaultTableModel
{
	/**
	 * This many pixels of padding are added to each measured column width.
	 */
	private static final int WIDTH_FUDGE = 12;
	// The font used for the cell text
	protected static Font   sCellFont = new Font("SansSerif", Font.PLAIN, 10);

	// This renderer is shared by all the pin-number columns, which are
	// always centered.
	protected static CustomStyledCellRenderer sPinNumRenderer = new CustomStyledCellRenderer();
	/**
	 * This renderer is static, so every connector table shares it. Changing it affects all of
	 * them.
	 */
	static
	{
		sPinNumRenderer.setCustomAlignment(SwingConstants.CENTER);
		sPinNumRenderer.setCustomColors(Color.WHITE, new Color(0f, 0.5f, 0f) , true);
	}
	
	// Column widths, row height.
	protected int mRowHeight;
	protected int mNumberColWidth;
	protected int mLabelColWidth;

	// ********************* Constructor *********************
	/**
	 * \brief Initialize a new instance of the ConnectorTableModelBase class.
	 * 
	 * @param labels The signal labels the connector is to have.
	 */
	protected ConnectorTableModelBase(String[] labels)
	{
		JLabel testLabel = new JLabel("");
		testLabel.setFont(sCellFont);
		
		// Use "188" as our pin number example to get a column-width
		testLabel.setText("188");
		// The row height comes from the same three-character measurement used for the number
		// column.
		mRowHeight = testLabel.getPreferredSize().height;
		mNumberColWidth = testLabel.getPreferredSize().width + WIDTH_FUDGE;
		
		// To sort out the label column width, we test each label and keep track
		// of the largest size needed.
		for(int i = 0; i < labels.length; ++i)
		{
			// mLabelColWidth starts at 0, so an empty labels array leaves the label column
			// WIDTH_FUDGE pixels wide.
			testLabel.setText(labels[i]);
			
			int width = testLabel.getPreferredSize().width;
			
			if(width > mLabelColWidth)
			{
				mLabelColWidth = width;
			}
		}
		
		mLabelColWidth += WIDTH_FUDGE;
	}
}
