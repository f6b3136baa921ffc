/*
 * One JButton serves as both renderer and editor for a JTable column. Each get...Component call
 * restyles the shared button for the current cell and returns it. A click on the editing button
 * fires editing-stopped, so the table ends the edit and reads the button's text back through
 * getCellEditorValue. Enabled state follows the model's editable flag for the cell, and colours
 * follow the selection state.
 */
package com.branorio.ui;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ButtonCellEditorAndRenderer extends AbstractCellEditor implements TableCellEditor, TableCellRenderer
{
   /**
    * Every renderer and editor call shares this button, so text, enabled state and colours must be
    * set again on each call.
    */
   private JButton mControl = new JButton();
   
   public ButtonCellEditorAndRenderer()
   {
      mControl.setOpaque(true);
      
      // remove the left and right margins of the button
      Insets rtInsets = mControl.getMargin();
      // Only the side margins are zeroed, which leaves more horizontal room for the text in narrow
      // columns while the top and bottom margins stay.
      rtInsets.right = 0;
      rtInsets.left = 0;
      mControl.setMargin(rtInsets);
      
      // use a plain version of the button's font
      Font prevFont = mControl.getFont();
      Font newFont = new Font(prevFont.getName(), Font.PLAIN, prevFont.getSize());
      mControl.setFont(newFont);

      // One press both activates the button and commits the edit, and the committed value is
      // simply the text shown.
      mControl.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            // when the button is clicked, stop the cell editing
            fireEditingStopped();
         }
      });
   }

   @Override
   public Object getCellEditorValue()
   {
      return mControl.getText();
   }

   @Override
   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
   {
      mControl.setEnabled(table.getModel().isCellEditable(row, column));
      
      // A null value leaves the text from the previous call in place, while the renderer clears
      // it.
      if(value != null)
      {
         mControl.setText(value.toString());
      }
      
      if(isSelected)
      {
         mControl.setForeground(table.getSelectionForeground());
         mControl.setBackground(table.getSelectionBackground());
      }
      else
      {
         mControl.setForeground(table.getForeground());
         mControl.setBackground(table.getBackground());
      }
         
      return mControl;
   }

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
   {
      mControl.setEnabled(table.getModel().isCellEditable(row, column));
      
      if(value != null)
      {
         mControl.setText(value.toString());
      }
      else
      {
         mControl.setText("");
      }
      
      if(isSelected)
      {
         mControl.setForeground(table.getSelectionForeground());
         mControl.setBackground(table.getSelectionBackground());
      }
      else
      {
         mControl.setForeground(table.getForeground());
         // Unselected rendered cells use the look-and-feel button colour, so they look like
         // buttons, while the editor uses the table background.
         mControl.setBackground(UIManager.getColor("Button.background"));
      }
         
      return mControl;
   }
   
   @Override
   public boolean stopCellEditing()
   {
      return super.stopCellEditing();
   }

   @Override
   protected void fireEditingStopped()
   {
      super.fireEditingStopped();
   }
}
