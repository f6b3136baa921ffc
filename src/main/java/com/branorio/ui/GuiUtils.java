package com.branorio.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.NumberFormat;
import java.util.Collections;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Static helpers for laying out and sizing Swing components. The class is not instantiable.
 */
public final class GuiUtils
{
   /** The font of value labels in settings panels. */
   public static final Font SETTING_VALUE_FONT = new Font(Font.DIALOG, Font.BOLD, 12);

   private GuiUtils()
   {
      // prevent class construction
   }

   /**
    * Returns a box with the items laid left to right: a component as it is, an Integer as a
    * horizontal strut of that width, and 0 as horizontal glue.
    */
   public static Box makeHorizontalBox(Object... items)
   {
      Box box = Box.createHorizontalBox();
      for (Object item : items)
      {
         if (item instanceof Integer)
         {
            int width = (Integer)item;
            box.add(width == 0 ? Box.createHorizontalGlue() : Box.createHorizontalStrut(width));
         }
         else
         {
            box.add((Component)item);
         }
      }
      return box;
   }

   /** Selects all the text of the field whenever it gains the focus. */
   public static void selectContentsOnFocus(final JTextComponent field)
   {
      field.addFocusListener(new FocusAdapter()
      {
         @Override
         public void focusGained(FocusEvent e)
         {
            // Later, so the caret placed by the mouse click does not undo the selection.
            SwingUtilities.invokeLater(field::selectAll);
         }
      });
   }

   /** Trims the margins of check boxes and radio buttons so they line up with labels. */
   public static void adjustToggleButtonInsets(JToggleButton... buttons)
   {
      for (JToggleButton button : buttons)
      {
         button.setMargin(new Insets(0, 0, 0, 0));
      }
   }

   /** Word-wraps plain text at 80 characters for a message box. */
   public static String wrapText(String text)
   {
      return wrapText(text, 80);
   }

   /** Word-wraps plain text at the given width for a message box; existing line breaks stay. */
   public static String wrapText(String text, int width)
   {
      if (text == null)
         return "";

      StringBuilder result = new StringBuilder();
      String[] lines = text.split("\n", -1);
      for (int i = 0; i < lines.length; i++)
      {
         if (i > 0)
            result.append('\n');

         int lineLength = 0;
         for (String word : lines[i].split(" "))
         {
            if (lineLength > 0 && lineLength + 1 + word.length() > width)
            {
               result.append('\n');
               lineLength = 0;
            }
            else if (lineLength > 0)
            {
               result.append(' ');
               lineLength++;
            }
            result.append(word);
            lineLength += word.length();
         }
      }
      return result.toString();
   }

   /** Sizes the field so the sample text just fits. */
   public static void setTextFieldMaxString(JTextField field, String sample)
   {
      Insets insets = field.getInsets();
      int width = field.getFontMetrics(field.getFont()).stringWidth(sample) + insets.left + insets.right + 4;
      Dimension size = new Dimension(width, field.getPreferredSize().height);
      field.setPreferredSize(size);
      field.setMaximumSize(size);
   }

   /** Gives every component the preferred width of the widest. */
   public static void equalizeWidths(JComponent... components)
   {
      int width = 0;
      for (JComponent component : components)
         width = Math.max(width, component.getPreferredSize().width);

      for (JComponent component : components)
      {
         Dimension size = new Dimension(width, component.getPreferredSize().height);
         component.setPreferredSize(size);
         component.setMinimumSize(size);
         component.setMaximumSize(size);
      }
   }

   /** Returns a number format with the given fraction digits and no grouping. */
   public static NumberFormat makeDecimalNumberFormat(int minFractionDigits, int maxFractionDigits)
   {
      NumberFormat format = NumberFormat.getNumberInstance();
      format.setGroupingUsed(false);
      format.setMinimumFractionDigits(minFractionDigits);
      format.setMaximumFractionDigits(maxFractionDigits);
      return format;
   }

   /**
    * Sizes the scroll pane so its view shows whole, scroll bars included; it is never laid out
    * narrower than that, while its height is left to the layout.
    */
   public static void resizeScrollPaneToContents(JScrollPane scrollPane)
   {
      Dimension view = scrollPane.getViewport().getView().getPreferredSize();
      Insets insets = scrollPane.getInsets();
      int barWidth = scrollPane.getVerticalScrollBar().getPreferredSize().width;
      int width = view.width + insets.left + insets.right + barWidth;
      scrollPane.setPreferredSize(new Dimension(width, view.height + insets.top + insets.bottom));
      scrollPane.setMinimumSize(new Dimension(width, scrollPane.getMinimumSize().height));
      scrollPane.revalidate();
   }

   /** Drops whatever is being typed in a table cell. */
   public static void cancelTableEditing(JTable table)
   {
      if (table.isEditing())
         table.getCellEditor().cancelCellEditing();
   }

   /** Sets the spinner's editor, keeping the width of the one it replaces. */
   public static void setSpinnerEditor(JSpinner spinner, JComponent editor)
   {
      Dimension size = spinner.getPreferredSize();
      spinner.setEditor(editor);
      spinner.setPreferredSize(size);
   }

   /** Makes the Return key do nothing in the text area. */
   public static void makeReturnDoNothing(JTextArea textArea)
   {
      textArea.getInputMap().put(KeyStroke.getKeyStroke("ENTER"), "none");
   }

   /** Makes Tab and Shift+Tab move the focus out of the text area instead of typing a tab. */
   public static void makeTabTransferFocus(JTextArea textArea)
   {
      textArea.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
                                     Collections.singleton(KeyStroke.getKeyStroke("TAB")));
      textArea.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
                                     Collections.singleton(KeyStroke.getKeyStroke("shift TAB")));
   }
}
