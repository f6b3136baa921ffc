/*
 * Labeled row around a JFormattedTextField, with an optional units label after it. Change events
 * come from the field's "value" property, which updates when an edit is committed rather than on
 * each keystroke. setValue raises mPopulating so that values set by code do not notify listeners.
 */
package com.branorio.ui.controlpanel;

import com.branorio.ui.GuiUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFormattedTextField;
import javax.swing.JFormattedTextField.AbstractFormatter;
import javax.swing.text.DefaultFormatterFactory;

public class LabeledFormattedTextField extends LabeledControlRow
{
	private JFormattedTextField mValueField;
	private boolean mPopulating;

	public LabeledFormattedTextField(String label, int charCount, AbstractFormatter formatter,
			String unitText)
	{
		super(label, unitText);

		mValueField = new JFormattedTextField(formatter);

		String maxString = "";

		// The field is sized to fit charCount zeros, so 5 gives "00000".
		for (int i = 0; i < charCount; i++)
			maxString += "0";

		GuiUtils.setTextFieldMaxString(mValueField, maxString);
		GuiUtils.selectContentsOnFocus(mValueField);
		// Fixing the minimum at the preferred size keeps the field from collapsing when the row is
		// squeezed.
		mValueField.setMinimumSize(mValueField.getPreferredSize());

		mValueField.addPropertyChangeListener("value", new PropertyChangeListener()
		{public void propertyChange(PropertyChangeEvent e)
		{if (!mPopulating) fireChangeEvent();}});

		layoutUI(mValueField);
	}

	public LabeledFormattedTextField(String label, int charCount, AbstractFormatter formatter)
	{this(label, charCount,  formatter, null);}

	/**
	 * Wrapping the formatter in a DefaultFormatterFactory makes it the default for every state of
	 * the field, editing or not.
	 */
	public void setFormatter(AbstractFormatter formatter)
	{mValueField.setFormatterFactory(new DefaultFormatterFactory(formatter));}

	public void setValueHorizontalAlignment(int align)
	{mValueField.setHorizontalAlignment(align);}

	public void setValue(Object value)
	{
		mPopulating = true;
		mValueField.setValue(value);
		mPopulating = false;
	}

	public Object getValue()
	{return mValueField.getValue();}

	public void setEditable(boolean editable)
	{mValueField.setEditable(editable);}

	public void setEnabled(boolean enabled)
	{mValueField.setEnabled(enabled);}

	public void setAllEnabled(boolean enabled)
	{
		setEnabled(enabled);
		setLabelsEnabled(enabled);
	}
}
