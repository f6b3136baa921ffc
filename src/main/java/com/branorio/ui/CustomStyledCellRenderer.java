/*
 * A table cell renderer that applies an optional fixed horizontal alignment and optional fixed
 * foreground and background colours on top of the default rendering. The setters only record these
 * choices, and they take effect on the next render call.
 */
package com.branorio.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class CustomStyledCellRenderer extends DefaultTableCellRenderer
{
   private boolean mHasCustomAlignment;
   private int mAlignment;
   private boolean mHasCustomColors;
   private Color mForeGround;
   private Color mBackground;
   private boolean mUseDefaultBackForEmpty;

   public void setCustomAlignment(int alignment)
   {
      mHasCustomAlignment = true;
      mAlignment = alignment;
   }
   
   public void setCustomColors(Color foreGround, Color background, boolean useDefaultBackForEmpty)
   {
      mHasCustomColors = true;
      mForeGround = foreGround;
      mBackground = background;
      mUseDefaultBackForEmpty = useDefaultBackForEmpty;
   }

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
   {
      JLabel ctrl = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

      if(mHasCustomAlignment)
      {
         ctrl.setHorizontalAlignment(mAlignment);
      }

      // Custom colours replace the selection colours the superclass just applied, so selected
      // cells look the same as unselected ones.
      if(mHasCustomColors)
      {
         ctrl.setForeground(mForeGround);
         
         // With the flag set, only null cells fall back to the table background; an empty string
         // is not null and still gets mBackground.
         if((value == null) && mUseDefaultBackForEmpty)
         {
            ctrl.setBackground(table.getBackground());
         }
         else
         {
            ctrl.setBackground(mBackground);
         }
      }

      return ctrl;
   }
}
