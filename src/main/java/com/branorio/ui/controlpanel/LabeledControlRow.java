/*
 * Base panel for a one-line control row: a right-aligned caption in the first grid column, then
 * the subclass's components, then an optional units label. Subclasses build their control, call
 * layoutUI once from their constructor, and call fireChangeEvent when the user changes the value.
 * Listeners registered here receive a ChangeEvent whose source is the row itself, in the order
 * they were added.
 */
package com.branorio.ui.controlpanel;

import com.branorio.ui.GuiUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// Simple panel that contains a label and some sort of control component
public abstract class LabeledControlRow extends JPanel
{
	private List<ChangeListener> mChangeListeners = new ArrayList<ChangeListener>();
	private JLabel mLabelLabel;
	private JLabel mUnitsLabel;

	protected LabeledControlRow(String label, String units)
	{
		super(new GridBagLayout());

		mLabelLabel = new JLabel(label, SwingConstants.TRAILING);

		// A null units string leaves mUnitsLabel null, which setUnitsText rejects and which
		// layoutUI and setLabelsEnabled skip.
		if (units != null)
		{
			mUnitsLabel = new JLabel(units);
			mUnitsLabel.setFont(GuiUtils.SETTING_VALUE_FONT);
		}
	}

	protected LabeledControlRow(String label)
	{this(label, null);}

	public void addChangeListener(ChangeListener listener)
	{mChangeListeners.add(listener);}

	public void removeChangeListener(ChangeListener listener)
	{mChangeListeners.remove(listener);}

	protected void fireChangeEvent()
	{
		ChangeEvent evt = new ChangeEvent(this);

		for (ChangeListener listener : mChangeListeners)
			listener.stateChanged(evt);
	}

	public int getLabelWidth()
	{return mLabelLabel.getPreferredSize().width;}

	/**
	 * Setting both the minimum and the preferred width keeps GridBagLayout from shrinking the
	 * caption below the shared width when space is short. The height stays as measured.
	 */
	public void setLabelWidth(int width)
	{
		Dimension size = mLabelLabel.getPreferredSize();
		size.width = width;
		mLabelLabel.setMinimumSize(size);
		mLabelLabel.setPreferredSize(size);
	}

	public void setUnitsText(String units)
	{
		if (mUnitsLabel == null)
			throw new IllegalStateException("No units label exists");

		mUnitsLabel.setText(units);
	}

	protected void setLabelsEnabled(boolean enabled)
	{
		mLabelLabel.setEnabled(enabled);

		if (mUnitsLabel != null)
			mUnitsLabel.setEnabled(enabled);
	}

	protected void layoutUI(JComponent... values)
	{
		// The units label is appended so it always takes the last column. With one control plus
		// units, the control lands in column 1 and the units in column 2.
		if (mUnitsLabel != null)
		{
			JComponent[] newVals = new JComponent[values.length + 1];
			System.arraycopy(values, 0, newVals, 0, values.length);
			newVals[values.length] = mUnitsLabel;
			values = newVals;
		}

		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(mLabelLabel, c);

		int xPos = 1;

		for (int i = 0; i < values.length; i++)
		{
			JComponent comp = values[i];
			c = new GridBagConstraints();
			c.gridy = 0;
			c.gridx = xPos++;
			c.insets = new Insets(0, 6, 0, 0);
			c.anchor = GridBagConstraints.WEST;

			// Only the last component gets weight, so it absorbs the spare width and the earlier
			// ones stay packed to its left.
			if (i == values.length - 1)
				c.weightx = c.weighty = 1.0;

			add(comp, c);
		}
	}
}
