package com.branorio.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.DefaultFormatterFactory;

//------------------------------------------------------------------------------
//
// TableCellEditor/TableCellRenderer for table cells that show a relative
// value (0.0 - 1.0) as a slider together with a text field in user units.
//
//------------------------------------------------------------------------------

public class ScaledSliderCellEditorAndRenderer extends AbstractCellEditor
    implements TableCellRenderer, TableCellEditor, ChangeListener, PropertyChangeListener
{
    /**
     * The slider only takes ints, so the relative value 0.0-1.0 is held as 0..100000. For example,
     * 0.25 becomes slider position 25000, giving five decimal digits of resolution.
     */
    private static final float SLIDER_SCALE = 100000f;  // scale factor for slider control


    public ScaledSliderCellEditorAndRenderer()
    {
        this(5);  // value field 5 characters wide 
    }

    //--------------------------------------------------------------------------
    //
    // Constructor - create the value component used by the editor/renderer.
    //
    //--------------------------------------------------------------------------

    public ScaledSliderCellEditorAndRenderer(int valueFieldCharacterWidth)
    {
        // One panel is returned for every cell, both for rendering and for editing, so each call
        // overwrites its children's state.
        mControlPanel = new JPanel(new GridBagLayout());
        mControlPanel.setBackground(Color.white);
        
        // Add the slider used for representing the value.
        mValueSlider = new JSlider(JSlider.HORIZONTAL, 0, (int) SLIDER_SCALE, 0);
        mValueSlider.setBackground(Color.white);
        
        // Add the slider to the panel.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy            = 0;
        gridBagConstraints.gridx            = 0;
        gridBagConstraints.fill             = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets           = new Insets(0, 0, 0, 0);
        gridBagConstraints.weightx          = 0.5;
        gridBagConstraints.weighty          = 0.5;
        mControlPanel.add(mValueSlider, gridBagConstraints);
        mValueSlider.addChangeListener(this);
        
        // Setup the value field.
        mValueField = new JFormattedTextField(GuiUtils.makeDecimalNumberFormat(3, 3));
        mValueField.setColumns(valueFieldCharacterWidth);
        mValueField.setHorizontalAlignment(JTextField.TRAILING);
        GuiUtils.selectContentsOnFocus(mValueField);
        
        // Add the text field to the panel.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy   = 0;
        gridBagConstraints.gridx   = 1;
        gridBagConstraints.insets  = new Insets(0, 0, 0, 4);  // 4 pixel space on right end
        gridBagConstraints.weightx = 0;   // no extra space in X direction
        gridBagConstraints.weighty = 0.5; // try to keep it centered
        mControlPanel.add(mValueField, gridBagConstraints);
        mValueField.setMinimumSize(mValueField.getPreferredSize());
        mValueField.addPropertyChangeListener("value", this);
    }

    
    //--------------------------------------------------------------------------
    //
    // Set the range of the slider, which is the range of the user units.
    //
    //--------------------------------------------------------------------------
    
    public void setRange(float min, float max)
    {
        // A zero-width range is ignored and the previous range kept, because the text-to-relative
        // conversion divides by (max - min).
        if (min == max)
            return;
        
        // Reversed bounds are swapped, so mRangeMin < mRangeMax holds after every call that is not
        // ignored.
        if (max < min)
        {
            float origMin = min;
            min = max;
            max = origMin;
        }
        
        mRangeMin = min;
        mRangeMax = max;
    }

    //--------------------------------------------------------------------------
    //
    // Set the number of decimal places used in the text field.
    //
    //--------------------------------------------------------------------------
    
    public void setDecimalPlaces(int decimalPlaces)
    {
        // A negative count is rejected before the formatter is touched, so the field keeps its
        // previous format.
        if (decimalPlaces < 0)
            throw new IllegalArgumentException("places value is negative");
        
        // This replaces the decimal format installed by the constructor.
        mValueField.setFormatterFactory(new DefaultFormatterFactory(new FloatFormatter(decimalPlaces, decimalPlaces, false)));
    }

    
    //--------------------------------------------------------------------------
    //
    // Table renderer API.
    //
    //--------------------------------------------------------------------------
    
    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column)
    {
        // Set the cell value that we are to draw.
        mCellValue = (Float) value;
        
        // Update the components used to show and edit the cell value.
        mSuppressChangeEvents = true;
        // The flag set just before keeps the slider and field listeners from treating these
        // updates as user edits. The cast truncates: 0.123456 gives 12345.6, which becomes 12345.
        // The cell value must be a non-null Float for the unboxing above.
        mValueSlider.setValue((int)(mCellValue * SLIDER_SCALE));
        // Cells the model marks read-only are drawn with disabled controls.
        mValueSlider.setEnabled(table.getModel().isCellEditable(row, column));
        mValueField.setValue(getUserValue());
        mValueField.setEnabled(table.getModel().isCellEditable(row, column));
        mSuppressChangeEvents = false;

        // Hide the border of the embedded value text field.
        mValueField.setBorder(BorderFactory.createEmptyBorder());
        
        // The table stamps this same panel for every rendered cell.
        return mControlPanel;
    }

    /**
     * Lets the owner size table rows to fit the slider and text field.
     */
    public int getPreferredHeight()
    {
        return mControlPanel.getPreferredSize().height;
    }


    
    //--------------------------------------------------------------------------
    //
    // Table editor API.
    //
    //--------------------------------------------------------------------------

    public Object getCellEditorValue()
    {
        // The relative value (0.0-1.0) goes back to the model, not the value in user units.
        return mCellValue;
    }

    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int column)
    {
        // Set the cell value that we are to edit.
        mCellValue = (Float) value;
        
        // Update the components used to show and edit the cell value.
        mSuppressChangeEvents = true;
        mValueSlider.setValue((int)(mCellValue * SLIDER_SCALE));
        mValueField.setValue(getUserValue());
        mSuppressChangeEvents = false;

        return mControlPanel;
    }

    //--------------------------------------------------------------------------
    //
    // Return the cell value in user units.
    //
    //--------------------------------------------------------------------------
    
    private float getUserValue()
    {
        // Converts relative to user units. With range 0-100, a cell value of 0.25 gives 25.0.
        return (mCellValue * (mRangeMax - mRangeMin) + mRangeMin);
    }
    
    //--------------------------------------------------------------------------
    //
    // Handle change events from the slider component.
    //
    //--------------------------------------------------------------------------

    @Override
    public void stateChanged(ChangeEvent event)
    {
        // Events caused by our own setValue calls are ignored; otherwise they would recompute the
        // value and stop editing again.
        if (mSuppressChangeEvents)
            return;
        
        if (event.getSource() == mValueSlider)
        {
            // slider value changed - cell value is relative (0.0 - 1.0) of slider
            mCellValue = (float) (mValueSlider.getValue())/SLIDER_SCALE;
            
            // Updating the field raises a "value" property change. Suppression keeps it from
            // feeding back into the slider.
            mSuppressChangeEvents = true;
            mValueField.setValue(getUserValue());
            mSuppressChangeEvents = false;
            
            // Editing stops only when the drag ends, so the field follows the drag but the value
            // is committed once. The base method is called directly, which skips the override's
            // commitEdit of the field.
            if (!mValueSlider.getValueIsAdjusting())
                super.stopCellEditing();
        }
    }
    
    //--------------------------------------------------------------------------
    //
    // Handle change events from the text field component.
    //
    //--------------------------------------------------------------------------
    
    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        if (mSuppressChangeEvents)
            return;
        
        if (event.getSource() == mValueField)
        {
            // text field value changed - cell value is relative (0.0 - 1.0) of text field
            mCellValue = (Float.parseFloat(mValueField.getText()) - mRangeMin) / (mRangeMax - mRangeMin);
            // Typed values are clamped to the range. With range 0-100, 150 gives 1.0, and the
            // field is then rewritten to show 100.
            if (mCellValue < 0)
                mCellValue = 0;
            if (mCellValue > 1)
                mCellValue = 1;
            
            mSuppressChangeEvents = true;
            mValueSlider.setValue((int)(mCellValue * SLIDER_SCALE));
            mValueField.setValue(getUserValue());
            mSuppressChangeEvents = false;
            
            // Any committed text entry ends editing at once.
            super.stopCellEditing();
        }
    }

    /**
     * If Enter is pressed while the field has focus, the typed text is not yet its value.
     * commitEdit pushes it through propertyChange before the base class tells the table to read
     * the value. On a parse error, the earlier cell value is kept.
     */
    @Override
    public boolean stopCellEditing()
    {
        // Check for case where user presses enter key; make sure we commit the edited value.
        if (mValueField.hasFocus())
        {
            try
            {
                // (must use try/catch here or will get uncaught exception on parse error)
                mValueField.commitEdit();
            }
            catch (ParseException ignore)
            {
            }
        }
        return super.stopCellEditing();
    }

    //--------------------------------------------------------------------------
    //
    // Private data.
    //
    //--------------------------------------------------------------------------

    private float   mCellValue         =   0;
    /**
     * The range 0-100 applies until setRange is called.
     */
    private float   mRangeMin          =   0;
    private float   mRangeMax          = 100;

    /**
     * This is true only while this class is updating its own components.
     */
    private boolean mSuppressChangeEvents = false;
    
    private JPanel  mControlPanel;

    private JSlider mValueSlider;
    private JFormattedTextField mValueField;
}
