/*
 * Labeled row around a plain JTextField whose edits, typed or pasted, fire change events as they
 * happen. setValue silences them with mPopulating.
 */
package com.branorio.ui.controlpanel;

import com.branorio.ui.DocumentAdapter;
import com.branorio.ui.GuiUtils;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;

public class LabeledTextEditField extends LabeledControlRow
{
	private JTextField mValueField = new JTextField();
	private boolean mPopulating;

	public LabeledTextEditField(String label, int charCount)
	{
		super(label);

		String maxString = "";
		for (int i = 0; i < charCount; i++)
			maxString += "0";

		GuiUtils.setTextFieldMaxString(mValueField, maxString);
		GuiUtils.selectContentsOnFocus(mValueField);
		mValueField.setMinimumSize(mValueField.getPreferredSize());

		// Insert and remove updates each fire, so typing over selected text can raise two change
		// events.
		mValueField.getDocument().addDocumentListener(new DocumentAdapter()
		{
			@Override
			public void insertUpdate(DocumentEvent e)
			{if (!mPopulating) fireChangeEvent();}

			@Override
			public void removeUpdate(DocumentEvent e)
			{if (!mPopulating) fireChangeEvent();}
		});

		layoutUI(mValueField);
	}

	public LabeledTextEditField(String label, int charCount, DocumentFilter filter)
	{
		this(label, charCount);

		((AbstractDocument)mValueField.getDocument()).setDocumentFilter(filter);
	}

	public void setValue(String value)
	{
		mPopulating = true;
		// setText replaces the text as a removal and an insertion, and the flag silences both.
		mValueField.setText(value);
		mPopulating = false;
	}

	public String getValue()
	{return mValueField.getText();}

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
