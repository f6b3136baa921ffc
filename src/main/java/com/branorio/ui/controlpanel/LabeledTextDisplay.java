/*
 * Read-only labeled row that shows a value as label text in the setting-value font and fires no
 * change events.
 */
package com.branorio.ui.controlpanel;

import com.branorio.ui.GuiUtils;

import java.awt.Dimension;

import javax.swing.JLabel;

public class LabeledTextDisplay extends LabeledControlRow
{
	private JLabel mValueLabel = new JLabel();

	public LabeledTextDisplay(String label)
	{
		super(label);
		mValueLabel.setFont(GuiUtils.SETTING_VALUE_FONT);
		layoutUI(mValueLabel);
	}

	public void setValue(String value)
	{mValueLabel.setText(value);}

	/**
	 * A null value throws NullPointerException from toString.
	 */
	public void setValue(Object value)
	{mValueLabel.setText(value.toString());}

	public void setMaxValueString(String maxString)
	{
		// Measures a throwaway label in the same font, then pads it by 4 pixels. A string 40
		// pixels wide gives a 44-pixel preferred and minimum width.
		JLabel tmpLabel = new JLabel(maxString);
		tmpLabel.setFont(mValueLabel.getFont());
		Dimension min = new Dimension(tmpLabel.getPreferredSize());
		min.width += 4;	// Need a tiny bit of extra room
		mValueLabel.setPreferredSize(min);
		mValueLabel.setMinimumSize(min);
	}

	public void setEnabled(boolean enabled)
	{mValueLabel.setEnabled(enabled);}

	public void setAllEnabled(boolean enabled)
	{
		setEnabled(enabled);
		setLabelsEnabled(enabled);
	}
}
