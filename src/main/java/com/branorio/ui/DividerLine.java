/*
 * Paints a two-pixel etched rule: a line in the look and feel's separator foreground colour, then
 * a line beside it in its separator background colour. It is horizontal unless the constructor is
 * given true.
 */
package com.branorio.ui;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * A thin etched line that divides groups of controls, horizontal or vertical.
 */
public class DividerLine extends JComponent
{
   private boolean mVertical;

   public DividerLine()
   {
      this(false);
   }

   public DividerLine(boolean vertical)
   {
      mVertical = vertical;
      setPreferredSize(new Dimension(2, 2));
      setMinimumSize(new Dimension(2, 2));
      // Only the length may stretch; the thickness stays at the two pixels that the two painted
      // lines fill.
      setMaximumSize(vertical ? new Dimension(2, Integer.MAX_VALUE) : new Dimension(Integer.MAX_VALUE, 2));
   }

   @Override
   protected void paintComponent(Graphics g)
   {
      g.setColor(UIManager.getColor("Separator.foreground"));
      if (mVertical)
         g.drawLine(0, 0, 0, getHeight());
      else
         g.drawLine(0, 0, getWidth(), 0);

      g.setColor(UIManager.getColor("Separator.background"));
      if (mVertical)
         g.drawLine(1, 0, 1, getHeight());
      else
         g.drawLine(0, 1, getWidth(), 1);
   }
}
