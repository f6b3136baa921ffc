/*
 * Arranges a fixed list of labelled numeric readings into a grid. Each row holds up to
 * valuesPerRow groups of label, value and unit columns, with a spacer column between groups. The
 * constructor measures label, value and unit text with throwaway JLabels to derive column widths
 * and row height, then writes the labels. setupTable must then be called on a JTable built on this
 * model to apply those sizes and one renderer per column type. setValues is called with each new
 * set of readings and writes formatted values and units in datum order.
 */
package com.branorio.pdnaex.hwpanel;

import com.branorio.ui.GuiUtils;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

// Table layout of labelled readings with an adjustable number of values per row.
public class ReadingsTableModel extends DefaultTableModel
{
    private static final int CELL_HEIGHT_FUDGE = 4;
    private static final int CELL_WIDTH_FUDGE = 6*2; // Padding on left and right.
    
    private static final int CELL_SPACING = 2;
    private static final Color LABEL_CELL_BACKGROUND = new Color(0.26f,0.26f,0.26f);
    
    private static final Font LABEL_FONT = (new JLabel()).getFont();
    private static final Font VALUE_FONT = (new JTextField()).getFont();    
    
    private int mValuesPerRow;
    
    private int mRowHeight;
    private int mLabelColWidth;
    private int mValueColWidth;
    private int mUnitColWidth;
    
    /**
     * Number of readings; setValues accepts exactly this many values.
     */
    private int mDatumCount;
    
    private NumberFormat mValueFormat;
    private NumberFormat mValueFormatKilo;
    private String[] mUnitLabels;

    public ReadingsTableModel(String[] labels, String[] unitLables, int maxLabelTextDigits, int maxFloatingDigits, int valuesPerRow)
    {
        if (valuesPerRow < 1)
            throw new IllegalArgumentException("Column count must be at least 1");
        if (labels.length != unitLables.length)
            throw new IllegalArgumentException("labels and units arrays must be the same size");
        
        mDatumCount = labels.length;
        
    	mValuesPerRow = valuesPerRow;
        
        mValueFormatKilo = GuiUtils.makeDecimalNumberFormat(0, maxFloatingDigits);
        mValueFormat = GuiUtils.makeDecimalNumberFormat(maxFloatingDigits, maxFloatingDigits);
        
        mUnitLabels = new String[labels.length];
        // Both arrays were checked to have equal lengths, so the copy fills the whole array.
        System.arraycopy(unitLables, 0, mUnitLabels, 0, unitLables.length);
        
        // The starting text matters only when labels is empty: the row height below is measured
        // from whatever text this label holds after the loop.
        JLabel labelWidthCheck = new JLabel("Dummy text for height");
        labelWidthCheck.setFont(LABEL_FONT);
        for (int i = 0; i < labels.length; i++)
        {
        	labelWidthCheck.setText(labels[i]);
        	int pw = labelWidthCheck.getPreferredSize().width;
        	if (pw > mLabelColWidth)
        		mLabelColWidth = pw;
        }   
            
        mLabelColWidth += CELL_WIDTH_FUDGE;
        
        // Sample value text in the widest expected shape: a sign, maxLabelTextDigits integer
        // digits, a point and maxFloatingDigits fraction digits; 3 and 2 give "-888.88".
        String digitsText = "-";
        for (int i = 0; i < maxLabelTextDigits; i++)
        	digitsText += "8";
        digitsText += ".";
        for (int i = 0; i < maxFloatingDigits; i++)
        	digitsText += "8";
        
        JLabel valueWidthCheck = new JLabel(digitsText);
        valueWidthCheck.setFont(VALUE_FONT);
        mValueColWidth = valueWidthCheck.getPreferredSize().width + CELL_WIDTH_FUDGE;
        
        JLabel unitWithCheck = new JLabel();
        unitWithCheck.setFont(VALUE_FONT);
        for (int i = 0; i < mUnitLabels.length; i++)
        {
        	unitWithCheck.setText(mUnitLabels[i]);
        	int w = unitWithCheck.getPreferredSize().width;
        	if (w > mUnitColWidth)
        		mUnitColWidth = w;
        	
        }
        
        mUnitColWidth += CELL_WIDTH_FUDGE;
        
        // Row height follows the label font, not the value font.
        mRowHeight = labelWidthCheck.getPreferredSize().height + CELL_HEIGHT_FUDGE;
        
        // Example: 3 values per row gives 11 columns, with groups at 0-2, 4-6 and 8-10 and spacers
        // at 3 and 7; no spacer follows the last group.
        this.setColumnCount(mValuesPerRow*4 - 1); // Label, value and unit columns, with a spacer between groups
        // Rounds up so a partial last row is kept: 7 labels at 3 per row give 3 rows, leaving the
        // last two groups of row 2 empty.
        this.setRowCount((int)Math.ceil(labels.length / (double)mValuesPerRow));
        
        for (int i  = 0; i < labels.length; i++)
        {
            // Only labels are written here; value and unit cells stay null until the first
            // setValues call.
            this.setValueAt(labels[i], this.datumIdxToRow(i), this.datumIdxToLabelCol(i));
        }        
    }
    
    public void setupTable(JTable table, Container panel)
    {
    	// Disabling stops selection and editing, so cells keep their unselected look.
    	table.setEnabled(false);
    	table.setShowGrid(false);
    	table.setBackground(new Color(panel.getBackground().getRGB(),false)); // opaque copy of the container background
    	table.setRowHeight(mRowHeight);
    	table.setIntercellSpacing(new Dimension(CELL_SPACING, CELL_SPACING));
        
    	ReadingsCellRenderer nameCellRenderer = new ReadingsCellRenderer();
        nameCellRenderer.setColumnFont(LABEL_FONT);
        // Only label cells get the shaded box and white text; the value and unit renderers set no
        // value background.
        nameCellRenderer.setValueBackground(LABEL_CELL_BACKGROUND);
        nameCellRenderer.setForeground(Color.WHITE);
        nameCellRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        // Datum indexes 0 to mValuesPerRow-1 fill the first row, so each group's column is reached
        // exactly once.
        for (int i = 0; i < mValuesPerRow; i++)
        {
        	TableColumn c = table.getColumnModel().getColumn(this.datumIdxToLabelCol(i));
        	c.setPreferredWidth(mLabelColWidth);
        	c.setCellRenderer(nameCellRenderer);
        }
        
        ReadingsCellRenderer valueCellRenderer = new ReadingsCellRenderer();
        valueCellRenderer.setColumnFont(VALUE_FONT);
        valueCellRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        for (int i = 0; i < mValuesPerRow; i++)
        {
        	TableColumn c = table.getColumnModel().getColumn(this.datumIdxToValueCol(i));
        	c.setPreferredWidth(mValueColWidth);
        	c.setCellRenderer(valueCellRenderer);
        }
        
        ReadingsCellRenderer unitsCellRenderer = new ReadingsCellRenderer();
        unitsCellRenderer.setColumnFont(VALUE_FONT);
        unitsCellRenderer.setHorizontalAlignment(SwingConstants.LEADING);
        for (int i = 0; i < mValuesPerRow; i++)
        {
        	TableColumn c = table.getColumnModel().getColumn(this.datumIdxToUnitCol(i));
        	c.setPreferredWidth(mUnitColWidth);
        	c.setCellRenderer(unitsCellRenderer);
        }

    	// There is one spacer fewer than groups, so with one value per row this loop does nothing;
    	// spacer columns keep the default renderer.
    	for (int i = 0; i < mValuesPerRow - 1; i++)
    	{
    		TableColumn c = table.getColumnModel().getColumn(this.datumIdxToSpacerCol(i));
    		c.setPreferredWidth(CELL_WIDTH_FUDGE);
    	}
   }
    
    /**
     * Each group spans 4 columns; e.g. with 3 per row, datum 5 sits at label column 8, value
     * column 9 and unit column 10.
     */
    private int datumIdxToLabelCol(int idx)
    {
    	return (idx % mValuesPerRow) * 4;
    }
    
    private int datumIdxToValueCol(int idx)
    {
    	return (idx % mValuesPerRow) * 4 + 1;
    }
    
    private int datumIdxToUnitCol(int idx)
    {
    	return (idx % mValuesPerRow) * 4 + 2;
    }
    
    private int datumIdxToSpacerCol(int idx)
    {
    	return (idx % mValuesPerRow) * 4 + 3;
    }
    
    /**
     * Integer division: datum 5 at 3 per row lands in row 1.
     */
    private int datumIdxToRow(int idx)
    {
    	return idx / mValuesPerRow;
    }
    
       public void setValues(double[] value)
       {
           if (value.length != mDatumCount)
               throw new IllegalArgumentException("Wrong number of values.");
           
           for (int i  = 0; i<value.length; i++)
           {
               // Only values strictly above 1000 use the kilo format; 1000 itself and all
               // negatives use the regular one.
               if(value[i]>1000)
                    this.setValueAt(mValueFormatKilo.format(value[i]), this.datumIdxToRow(i), this.datumIdxToValueCol(i));
               else
                   this.setValueAt(mValueFormat.format(value[i]), this.datumIdxToRow(i), this.datumIdxToValueCol(i));
              // Units are rewritten on every call and first appear when the first values arrive.
              this.setValueAt(mUnitLabels[i], this.datumIdxToRow(i), this.datumIdxToUnitCol(i)); 
           }
       }
}
