package com.branorio.ui;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * One combo box is shared between rendering and editing. Each call resets its background and
 * selection for the current cell, except renderer calls made while the combo is being edited.
 */
public class ComboBoxCellEditorAndRenderer extends AbstractCellEditor implements TableCellEditor, TableCellRenderer
{
   private static final int DEFAULT_MAX_ROW_COUNT = 32;

   private JComboBox mControl = new JComboBox();
   private boolean mHasCustomAlignment;
   private int mAlignment;

   /**
    * alignment is a SwingConstants horizontal value. It is applied to the combo's renderer label.
    */
   public ComboBoxCellEditorAndRenderer(int alignment, Object... comboItems)
   {
      this(comboItems);
      setCustomAlignment(alignment);
   }

   /**
    * Items are added in the given order. No items leaves the combo empty.
    */
   public ComboBoxCellEditorAndRenderer(Object... comboItems)
   {
      // add the items to the combo
      for(Object item : comboItems)
      {
         mControl.addItem(item);
      }

      // increase the default max row count of 8 items
      mControl.setMaximumRowCount(DEFAULT_MAX_ROW_COUNT);

      // remove the borders of the combo's child components
      for(int i = 0; i < mControl.getComponentCount(); i++)
      {
         if(mControl.getComponent(i) instanceof JComponent)
         {
            ((JComponent)mControl.getComponent(i)).setBorder(new EmptyBorder(0, 0, 0, 0));
         }

         if(mControl.getComponent(i) instanceof AbstractButton)
         {
            ((AbstractButton)mControl.getComponent(i)).setBorderPainted(false);
         }
      }

      // use a plain version of the combo's font
      Font prevFont = mControl.getFont();
      Font newFont = new Font(prevFont.getName(), Font.PLAIN, prevFont.getSize());
      mControl.setFont(newFont);

      // Any selection change commits the edit.
      mControl.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            // when the combo selection changes, stop the cell editing
            fireEditingStopped();
         }
      });
   }
   
   public final void setCustomAlignment(int alignment)
   {
      mHasCustomAlignment = true;
      mAlignment = alignment;
   }

   @Override
   public Object getCellEditorValue()
   {
      return mControl.getSelectedItem();
   }

   @Override
   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
   {
      mControl.setBackground(table.getBackground());
      mControl.setSelectedItem(value);
      mControl.setEnabled(true);
      
      if(mHasCustomAlignment)
      {
         ((JLabel)mControl.getRenderer()).setHorizontalAlignment(mAlignment);
      }

      return mControl;
   }

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
   {
      if(table.isEditing() && table.getEditorComponent() == mControl)
      {
         // the shared combo is in use by the editor, so paint this cell with the default renderer
         return table.getDefaultRenderer(Object.class).getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      }

      mControl.setBackground(table.getBackground());
      mControl.setSelectedItem(value);
      // Only the renderer follows the model's editable flag; the editor always enables the combo.
      mControl.setEnabled(table.getModel().isCellEditable(row, column));
      
      if(mHasCustomAlignment)
      {
         ((JLabel)mControl.getRenderer()).setHorizontalAlignment(mAlignment);
      }

      return mControl;
   }
}
