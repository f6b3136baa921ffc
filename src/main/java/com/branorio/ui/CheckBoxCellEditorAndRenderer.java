/*
 * One JCheckBox renders and edits Boolean table cells. Each click fires editing-stopped at once,
 * so the table commits the new checked state, which it reads through getCellEditorValue, without
 * further input.
 */
package com.branorio.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class CheckBoxCellEditorAndRenderer extends AbstractCellEditor implements TableCellRenderer, TableCellEditor
{
   JCheckBox mControl = new JCheckBox();
   
   public CheckBoxCellEditorAndRenderer()
   {
      mControl.setHorizontalAlignment(SwingConstants.CENTER);
      mControl.setBackground(Color.white);
      
      mControl.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            fireEditingStopped();
         }
      });
   }

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
   {
      // The value must be a non-null Boolean because the cast unboxes it, and enabled follows the
      // model's editable flag for the cell.
      mControl.setEnabled(table.getModel().isCellEditable(row, column));
      mControl.setSelected((Boolean)value);
      return mControl;
   }

   @Override
   public Object getCellEditorValue()
   {
      return mControl.isSelected();
   }

   @Override
   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
   {
      // This call leaves the enabled state as the last renderer call set it.
      mControl.setSelected((Boolean)value);
      return mControl;
   }
}
