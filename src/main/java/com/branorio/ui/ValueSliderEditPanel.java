package com.branorio.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;

//------------------------------------------------------------------------------

public class ValueSliderEditPanel extends JPanel implements ChangeListener, PropertyChangeListener
{
    /**
     * The same int scale as the table editor: relative 0.5 is slider position 50000.
     */
    private static final float SLIDER_SCALE = 100000f;  // scale factor for slider control

    private List<ChangeListener> mChangeListeners;   // if the value of the slider or value field changes, event is fired
    /**
     * A sliding listener sits in both lists, so it hears every drag step and also the final
     * release.
     */
    private List<ChangeListener> mSlidingListeners;  // event is fired if value of slider changes as the slider moves
                                                     //  (and only while it moves)
    //--------------------------------------------------------------------------
    //
    // Constructor.
    //
    //--------------------------------------------------------------------------
    
    public ValueSliderEditPanel(int sliderWidth, int valueFieldCharacterWidth, int decimalPlaces)
    {
        mChangeListeners  = new ArrayList<ChangeListener>();
        mSlidingListeners = new ArrayList<ChangeListener>();
        
        // Used only as the initial format. setDecimalPlaces installs a new formatter without
        // updating this field.
        mValueFormat = new FloatFormatter(decimalPlaces, decimalPlaces, false);
        
        // Add the slider used for representing the value.
        mValueSlider = new JSlider(JSlider.HORIZONTAL, 0, (int) SLIDER_SCALE, 0);
        
        // Set the slider's minimum and preferred width.
        Dimension size = mValueSlider.getPreferredSize();
        // Only the width is overridden; the slider keeps its own preferred height.
        size.width = sliderWidth;
        mValueSlider.setMinimumSize(size);
        mValueSlider.setPreferredSize(size);
        
        // Set to listen for changes in its value.
        mValueSlider.addChangeListener(this);
        
        // Setup the value field.
        mValueField = new JFormattedTextField(mValueFormat);
        GuiUtils.selectContentsOnFocus(mValueField);
        mValueField.setHorizontalAlignment(JTextField.RIGHT);
        
        // The field is sized to a sample string of that many '8' digits; for example, a width of 4
        // gives "8888".
        String maxString = "";
        for (int i = 0; i < valueFieldCharacterWidth; ++i)
            maxString += "8";
        
        GuiUtils.setTextFieldMaxString(mValueField, maxString);
        
        // Stops GridBagLayout from shrinking the field below its preferred width when space runs
        // short.
        mValueField.setMinimumSize(mValueField.getPreferredSize());
        mValueField.addPropertyChangeListener("value", this);
        
        // Add the components to the root panel.
        buildUI();
    }

    //--------------------------------------------------------------------------
    //
    // Methods for modifying the widget's "model" - these changes will
    // immediately affect the display as well.
    //
    //--------------------------------------------------------------------------
    
    // Add a ChangeListener; a sliding listener is also notified while the slider moves.
    //
    public void addChangeListener(ChangeListener listener, boolean isSlidingListener)
    {
        // Duplicates are kept, so a listener added twice is notified twice.
        mChangeListeners.add(listener);
        if (isSlidingListener)
            mSlidingListeners.add(listener);
    }
    
    public void addChangeListener(ChangeListener l)
    {
        addChangeListener(l, false);
    }
    
    // Remove the given ChangeListener from further notification of slider change.
    //
    public void removeChangeListener(ChangeListener l)
    {
        // Removes one occurrence from each list. A listener that is absent is ignored.
        mChangeListeners.remove(l);
        mSlidingListeners.remove(l);
    }
    
    // Set the range of the slider, which is the range of the user units.
    //
    public void setRange(float min, float max)
    {
        // Equal bounds are rejected because setUserValue divides by (max - min).
        if (min == max)
            throw new IllegalArgumentException("Min and max values cannot be equal.");
            
        if (max < min)
        {
            float origMin = min;
            min = max;
            max = origMin;
        }
        
        mRangeMin = min;
        mRangeMax = max;
        
        // The relative value is kept, so the shown user value scales with the range: 0.5 shows 50
        // for 0-100 and 5 for 0-10. No listeners are notified.
        refresh();
    }
    
    // Set whether or not the control is enabled.
    //
    @Override
    public void setEnabled(boolean enabled)
    {
        this.mEnabled = enabled;
        // The slider works only when the panel is both enabled and editable. The field follows
        // enabled alone, so a read-only panel still shows a readable value.
        mValueSlider.setEnabled(this.mEnabled && this.mEditable);
        mValueField.setEnabled(this.mEnabled);
        super.setEnabled(enabled);
    }

    // Set whether or not the control is editable.
    //
    public void setEditable(boolean editable)
    {
        this.mEditable = editable;
        mValueSlider.setEnabled(this.mEnabled && this.mEditable);
        mValueField.setEditable(this.mEditable);
    }

    // Set the number of decimal places used in the text field.
    //
    public void setDecimalPlaces(int decimalPlaces)
    {
        mValueField.setFormatterFactory(new DefaultFormatterFactory(new FloatFormatter(decimalPlaces, decimalPlaces, false)));
    }

    //--------------------------------------------------------------------------
    //
    // Handle change events from the slider and text field components.
    //
    //--------------------------------------------------------------------------

    private void fireStateChanged(Collection<ChangeListener> listeners)
    {
        // One event object is shared by every listener in the pass.
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : listeners)
            listener.stateChanged(event);
    }
    
    
    @Override
    public void stateChanged(ChangeEvent event)
    {
        if (mSuppressChangeEvents)
            return;
        
        if (event.getSource() == mValueSlider)
        {
            // slider value changed - cell value is relative (0.0 - 1.0) of slider
            setRelativeValue((float)(mValueSlider.getValue())/SLIDER_SCALE);
            
            // Inform listeners of the slider change.
            if (mValueSlider.getValueIsAdjusting())
                fireStateChanged(mSlidingListeners);
            else
                fireStateChanged(mChangeListeners);
        }    
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        if (mSuppressChangeEvents)
            return;
        
        if (event.getSource() == mValueField)
        {
            // text field value changed - cell value is relative (0.0 - 1.0) of text field
            setUserValue(Float.parseFloat(mValueField.getText()));
            // Fired after refresh, so listeners read the clamped value.
            fireStateChanged(mChangeListeners);
        }
    }

    
    //--------------------------------------------------------------------------
    //
    // Accessor methods for the value being edited/selected.
    //
    //--------------------------------------------------------------------------
    
    // Return the cell value in user units.
    //
    public float getUserValue()
    {
        return (mRelativeValue * (mRangeMax - mRangeMin) + mRangeMin);
    }

    // Return the cell value in relative units (0.0 to 1.0)
    //
    public float getRelativeValue()
    {
        return mRelativeValue;
    }
    
    // set the value of every display component based on the supplied user unit value
    //
    public void setUserValue(float value)
    {
        // Out-of-range values are clamped by setRelativeValue. With range 0-100, 150 gives 1.5,
        // which becomes 1.0.
        setRelativeValue((value - mRangeMin) / (mRangeMax - mRangeMin));
    }
    
    // set the value of every display component based on the supplied relative value (0.0 to 1.0)
    //
    public void setRelativeValue(float value)
    {
        mRelativeValue = value;
        if (mRelativeValue < 0)
            mRelativeValue = 0;
        if (mRelativeValue > 1)
            mRelativeValue = 1;
        
        refresh();
    }

    /**
     * Pushes mRelativeValue into both components. The flag stops the resulting slider and field
     * events from firing listeners, so programmatic setters notify nobody.
     */
    private void refresh()
    {
        mSuppressChangeEvents = true;
        // The cast truncates toward zero: 0.333333 gives 33333.
        mValueSlider.setValue((int)(mRelativeValue * SLIDER_SCALE));
        mValueField.setValue(getUserValue());
        mSuppressChangeEvents = false;
    }
    
    //--------------------------------------------------------------------------
    //
    // Build the UI.
    //
    //--------------------------------------------------------------------------
    
    private void buildUI()
    {
        // Create and add the root panel's layout.
        setLayout(new GridBagLayout());
        
        // Add the slider to the panel.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy            = 0;
        gridBagConstraints.gridx            = 0;
        gridBagConstraints.insets           = new Insets(0, 0, 0, 0);
        add(mValueSlider, gridBagConstraints);
        
        // Add the text field to the panel.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy  = 0;
        gridBagConstraints.gridx  = 1;
        // Leaves a 6-pixel gap between slider and field.
        gridBagConstraints.insets = new Insets(0, 6, 0, 0);
        add(mValueField, gridBagConstraints);
    }
    
    //--------------------------------------------------------------------------

    private float   mRelativeValue    = 0;
    private float   mRangeMin         = 0;
    private float   mRangeMax         = 100;
    private FloatFormatter mValueFormat;
    private boolean mSuppressChangeEvents = false;

    private JSlider mValueSlider;
    private JFormattedTextField mValueField;
    private boolean mEnabled    = true;
    private boolean mEditable   = true;
}

//------------------------------------------------------------------------------
