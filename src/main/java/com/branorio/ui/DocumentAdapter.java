package com.branorio.ui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A document listener whose methods do nothing, for subclasses that override only what they need.
 */
public abstract class DocumentAdapter implements DocumentListener
{
   @Override
   public void insertUpdate(DocumentEvent e)
   {
   }

   @Override
   public void removeUpdate(DocumentEvent e)
   {
   }

   @Override
   public void changedUpdate(DocumentEvent e)
   {
   }
}
