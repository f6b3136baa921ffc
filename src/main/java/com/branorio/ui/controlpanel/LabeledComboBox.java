/*
 * Wraps a JComboBox in a labeled row and turns user selection changes into the row's change
 * events. The mPopulating flag is raised around programmatic selection, so the action events that
 * setValue and setSelectedIndex raise do not reach change listeners. Item listeners are attached
 * straight to the combo, so they see every change.
 */
package com.branorio.ui.controlpanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JComboBox;

// Control row that consists of a label and a combo box
public class LabeledComboBox extends LabeledControlRow
{
	private static final int DEFAULT_MAX_ROW_COUNT = 32;

	/**
	 * Items live in the combo's own model. containsItem compares them by reference, so an equal
	 * but distinct object counts as missing and is added again.
	 */
	private JComboBox mValueCombo = new JComboBox();
	private boolean mPopulating;

	public LabeledComboBox(String label, Object... values)
	{
		super(label);

		for (Object value : values)
			mValueCombo.addItem(value);

		// Up to 32 items show in the popup before it scrolls.
		mValueCombo.setMaximumRowCount(DEFAULT_MAX_ROW_COUNT);

		mValueCombo.addActionListener(new ActionListener()
		{public void actionPerformed(ActionEvent e)
		{if (!mPopulating) fireChangeEvent();}});

		layoutUI(mValueCombo);
	}

	public LabeledComboBox(String label, List<? extends Object> values)
	{this(label, values.toArray());}

	public boolean containsItem(Object item)
	{
		for (int i = 0, cnt = mValueCombo.getItemCount(); i < cnt; i++)
			if (mValueCombo.getItemAt(i) == item) return true;

		return false;
	}

	public void addItemsIfMissing(Object... items)
	{
		for (Object item : items)
			if (!containsItem(item)) mValueCombo.addItem(item);
	}

	public void removeItems(Object... items)
	{
		for (Object item : items)
			mValueCombo.removeItem(item);
	}

	public void setValue(Object value)
	{
		mPopulating = true;
			mValueCombo.setSelectedItem(value);
		mPopulating = false;
	}

	public Object getValue()
	{return mValueCombo.getSelectedItem();}

	public void setSelectedIndex(int index)
	{
		// Index -1, which JComboBox accepts to clear the selection, is rejected here, as is any
		// index at or past the item count.
		if (index < 0 || index >= mValueCombo.getItemCount())
			throw new IllegalArgumentException("Index out of bounds");

		// The try/finally clears the flag even if a listener throws, so later user changes still
		// fire.
		try	{
			mPopulating = true;
			mValueCombo.setSelectedIndex(index);
		} finally {
			mPopulating = false;
		}
	}

	public int getSelectedIndex()
	{return mValueCombo.getSelectedIndex();}

	public void setEnabled(boolean enabled)
	{mValueCombo.setEnabled(enabled);}

	public void setAllEnabled(boolean enabled)
	{
		setEnabled(enabled);
		setLabelsEnabled(enabled);
	}

	public JComboBox getControl()
	{return mValueCombo;}

	public void addItemListener(ItemListener listener)
	{mValueCombo.addItemListener(listener);}

	public void removeItemListener(ItemListener listener)
	{mValueCombo.removeItemListener(listener);}

	/**
	 * Lets an ItemListener shared by several rows tell which combo raised the event.
	 */
	public boolean isListenerSource(Object source)
	{return mValueCombo == source;}
}
