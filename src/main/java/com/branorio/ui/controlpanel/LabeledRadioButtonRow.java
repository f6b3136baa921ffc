/*
 * Labeled row of mutually exclusive radio buttons, one per value, each captioned by the value's
 * toString. Buttons are identified only by their text: setSelectedItem matches on it and
 * getSelectedItem returns it. The first button is selected at construction with mPopulating
 * raised, so that selection fires no change event, while later user clicks fire one.
 */
package com.branorio.ui.controlpanel;

import com.branorio.ui.GuiUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

public class LabeledRadioButtonRow extends LabeledControlRow
{
	private List<JRadioButton> mRadioButtons = new ArrayList<JRadioButton>();
	private boolean mPopulating;

	public LabeledRadioButtonRow(String label, Object... values)
	{
		super(label);

		// The group keeps at most one button selected, so selecting one clears the rest.
		ButtonGroup btnGrp = new ButtonGroup();

		for (Object val : values)
		{
			JRadioButton btn = new JRadioButton(val.toString());
			GuiUtils.adjustToggleButtonInsets(btn);

			btn.addActionListener(new ActionListener()
			{public void actionPerformed(ActionEvent e)
			{if (!mPopulating) fireChangeEvent();}});

			btnGrp.add(btn);
			mRadioButtons.add(btn);
		}

		layoutUI(mRadioButtons.toArray(new JComponent[0]));

		// Needs at least one value, since an empty list makes get(0) throw.
		mPopulating = true;
			mRadioButtons.get(0).setSelected(true);
		mPopulating = false;
	}

	public LabeledRadioButtonRow(String label, List<? extends Object> values)
	{this(label, values.toArray());}

	public void setSelectedItem(String item)
	{
		mPopulating = true;
			boolean found = false;

			for (JRadioButton btn : mRadioButtons)
			{
				// With duplicate captions, the first matching button wins.
				if (btn.getText().equals(item))
				{
					found = true;
					btn.setSelected(true);
					break;
				}
			}
		mPopulating = false;

		// The flag is already cleared here, so a failed lookup leaves events enabled.
		if (!found)
			throw new IllegalArgumentException("No radio button exists with label \"" + item + "\"");
	}

	public String getSelectedItem()
	{
		for (JRadioButton btn : mRadioButtons)
			if (btn.isSelected())
				return btn.getText();

		throw new InternalError("No radio button selected");
	}

	public void setEnabled(boolean enabled)
	{
		for (JRadioButton btn : mRadioButtons)
			btn.setEnabled(enabled);
	}

	public void setAllEnabled(boolean enabled)
	{
		setEnabled(enabled);
		setLabelsEnabled(enabled);
	}
}
