/*
 * Stacks components one per GridBagLayout row, top to bottom, in the order they are added,
 * computing each row's spacing from what came before. State carried between calls decides each
 * row's top margin, whether it takes spare space, and whether more rows may follow: once a row is
 * added with mustHaveRoomToGrow, further adds throw. Indentation is a counter applied to every
 * later row until it is decreased.
 */
package com.branorio.ui.controlpanel;

import com.branorio.ui.DividerLine;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

// JPanel that can contain multiple vertically stacked controls (or sets of controls)
public class VerticalControlPanel extends JPanel
{
	public static final int NO_FILL = GridBagConstraints.NONE;
	public static final int X_FILL = GridBagConstraints.HORIZONTAL;
	public static final int Y_FILL = GridBagConstraints.VERTICAL;
	public static final int XY_FILL = GridBagConstraints.BOTH;

	/**
	 * mVertMargin sits above the first row and below a mustHaveRoomToGrow row. mHorizMargin pads
	 * both sides of every row.
	 */
	private int mVertMargin = 12;
	private int mHorizMargin = 12;
	private int mControlCount;
	private boolean mLastControlWasDivider;
	private boolean mLastWasAdded;
	private boolean mHasResizableItem;
	private int mIndentCount;

	public VerticalControlPanel(int vertMargin, int horizMargin)
	{
		super(new GridBagLayout());

		mVertMargin = vertMargin;
		mHorizMargin = horizMargin;
	}

	public VerticalControlPanel()
	{this(12, 12);}

	private void validateAddingControl()
	{
		if (mLastWasAdded)
			throw new IllegalStateException("Last control already added, cannot add more");
	}

	public void addControl(JComponent comp, int fillBits, boolean startsNewGroup,
			boolean mustHaveRoomToGrow)
	{
		validateAddingControl();

		int topMargin = 0;

		// The first row gets the outer margin, a row after a divider or starting a group gets 12,
		// and any other row gets 4.
		if (mControlCount == 0)
			topMargin = mVertMargin;
		else if (startsNewGroup || mLastControlWasDivider)
			topMargin = 12;
		else
			topMargin = 4;

		int bottomMargin = mustHaveRoomToGrow ? mVertMargin : 0;

		GridBagConstraints c = new GridBagConstraints();
		c.gridy = mControlCount;
		c.gridx = 0;
		// Each indent level adds 12 pixels on the left, so with default margins two levels give a
		// left inset of 36.
		c.insets = new Insets(topMargin, mHorizMargin + mIndentCount * 12, bottomMargin,
				mHorizMargin);
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = fillBits;

		// Vertical or both-way fill always takes weight. A mustHaveRoomToGrow row takes it only if
		// no earlier row has.
		if (fillBits == Y_FILL || fillBits == XY_FILL || (mustHaveRoomToGrow && !mHasResizableItem))
		{
			c.weightx = c.weighty = 1.0;
			mHasResizableItem = true;
		}

		add(comp, c);

		mControlCount++;
		mLastControlWasDivider = false;
		mLastWasAdded = mustHaveRoomToGrow;
	}

	public void addControl(JComponent comp, int fillBits, boolean startsNewGroup)
	{addControl(comp, fillBits, startsNewGroup, false);}

	public void addControl(JComponent comp, int fillBits)
	{addControl(comp, fillBits, false, false);}

	public void addControl(JComponent comp)
	{addControl(comp, NO_FILL, false, false);}

	public void addDivider()
	{
		// Normal adding rules apply
		addControl(new DividerLine(), X_FILL, true);

		// Set after addControl, which clears it, so the next row gets the wider group gap.
		mLastControlWasDivider = true;
	}

	/**
	 * XY_FILL gives this empty panel weight, so it soaks up spare height below the rows before it.
	 */
	public void addSpring()
	{
		// Normal adding rules apply
		addControl(new JPanel(), XY_FILL);
	}

	public void increaseIndent()
	{mIndentCount++;}

	public void decreaseIndent()
	{
		if (mIndentCount == 0)
			throw new IllegalStateException("Indentation level is already zero");

		mIndentCount--;
	}

	// Gives all passed LabeledControlRow labels and JLabels the width of the widest one
	public static void equalizeLabels(Object... components)
	{
		ArrayList<LabeledControlRow> labeledRows = new ArrayList<LabeledControlRow>();
		ArrayList<JLabel> labels = new ArrayList<JLabel>();

		for (Object comp : components)
			if (comp instanceof LabeledControlRow)
				labeledRows.add((LabeledControlRow)comp);
			else if (comp instanceof JLabel)
				labels.add((JLabel)comp);
			else
				throw new IllegalArgumentException("Item is neither a LabeledControlRow or a JLabel");

		// The widest caption among rows and plain labels wins: rows of 60 and 80 pixels and a
		// label of 70 all become 80.
		int maxWidth = 0;

		for (LabeledControlRow row : labeledRows)
		{
			int cw = row.getLabelWidth();
			if (cw > maxWidth)
				maxWidth = cw;
		}

		for (JLabel label : labels)
		{
			int cw = label.getPreferredSize().width;
			if (cw > maxWidth)
				maxWidth = cw;
		}

		for (LabeledControlRow row : labeledRows)
			row.setLabelWidth(maxWidth);

		for (JLabel label : labels)
		{
			Dimension size = new Dimension(maxWidth, label.getPreferredSize().height);
			label.setMinimumSize(size);
			label.setPreferredSize(size);
		}
	}
}
