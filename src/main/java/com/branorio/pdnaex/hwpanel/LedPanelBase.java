/*
 * Draws a fixed background image and overlays a lit-LED image on each LED whose bit is set in an
 * integer bitmap. Subclasses supply both images through the abstract methods and pass layout
 * geometry to the constructor. getLedLocation turns an LED index into a pixel offset. setLitLeds
 * stores a new bitmap and schedules a repaint, and paintComponent then redraws the whole panel
 * from that state.
 */
package com.branorio.pdnaex.hwpanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

import javax.swing.JPanel;

public abstract class LedPanelBase extends JPanel {

	/**
	 * Preferred and minimum size are both pinned to the given size. The panel is non-opaque so
	 * transparent areas of the images show the parent.
	 */
	protected LedPanelBase(int width, int height, int ledCount, boolean isHorizontal, int divCount, int marginX, int marginY, int spacingX, int spacingY) {
		this.mLedCount = ledCount;
		this.mIsHorizontal = isHorizontal;
		this.mDivCount = divCount;
		this.mMarginX = marginX;
		this.mMarginY = marginY;
		this.mSpacingX = spacingX;
		this.mSpacingY = spacingY;
		this.setOpaque(false);
		this.setPreferredSize(new Dimension(width, height));
		this.setMinimumSize(new Dimension(width, height));
	}

	protected abstract Image getPanelImage();

	protected abstract Image getLitLedImage(int ledIndex);

	protected Point getLedLocation(int ledIndex) {
		int x = 0;
		int y = 0;
		if (this.mIsHorizontal) {
			if (this.mDivCount < 2) {
				x = (this.mMarginX + (ledIndex * this.mSpacingX));
				y = this.mMarginY;
			} else {
				x = (this.mMarginX + ((ledIndex / this.mDivCount) * this.mSpacingX));
				// With two divisions, even indices take the lower row (offset spacingY) and odd
				// indices the upper row.
				y = (this.mMarginY + ((1 - (ledIndex % this.mDivCount)) * this.mSpacingY));
			}
		} else {
			if (this.mDivCount < 2) {
				x = this.mMarginX;
				y = (this.mMarginY + (ledIndex * this.mSpacingY));
			} else {
				// Rows fill left to right: with two divisions, margins 31,20 and spacing 24,25,
				// index 5 lands in column 1, row 2, at (55, 70).
				x = (this.mMarginX + ((ledIndex % this.mDivCount) * this.mSpacingX));
				y = (this.mMarginY + ((ledIndex / this.mDivCount) * this.mSpacingY));
			}
		}
		return new Point(x, y);
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		graphics.drawImage(this.getPanelImage(), 0, 0, this);
		for (int ledIndex = 0; ledIndex < this.mLedCount; ledIndex++) {
			// Bit n controls LED n, and only bits below mLedCount are read; unlit LEDs draw
			// nothing, so the background artwork shows through.
			if ((this.mLitLedBitmap & (1 << ledIndex)) != 0) {
				Point ledLocation = this.getLedLocation(ledIndex);
				graphics.drawImage(this.getLitLedImage(ledIndex), ledLocation.x, ledLocation.y, this);
			}
		}
	}

	public void setLitLeds(int litLedBitmap) {
		this.mLitLedBitmap = litLedBitmap;
		this.repaint();
	}

	protected int mMarginX;
	protected int mMarginY;
	protected int mSpacingX;
	protected int mSpacingY;
	protected int mLedCount;
	protected int mDivCount;
	protected boolean mIsHorizontal;
	protected int mLitLedBitmap;
}
