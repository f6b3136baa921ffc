/*
 * Static helpers that show a JFileChooser for saving or loading and return the chosen File, or
 * null when the user cancels. The save helper also asks before overwriting an existing file, and
 * it reopens the chooser if the user declines.
 */
package com.branorio.ui;

import java.awt.Component;
import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class DialogUtils
{
   private DialogUtils()
   {
      // prevent class construction
   }
   
   public static File promptForSaveFile(Component parent, String dialogTitle, FileFilter extFilter, String dir, String filename)
   {
      File fileToSave = null;
      
      JFileChooser chooser = new JFileChooser();
      chooser.setDialogTitle(dialogTitle);
      
      if(extFilter != null)
      {
         chooser.setFileFilter(extFilter);
      }
      
      if(dir != null)
      {
         chooser.setCurrentDirectory(new File(dir));
      }
      
      // filename must not be null, since the File constructor rejects a null path.
      chooser.setSelectedFile(new File(filename));
      
      boolean promptAgain = true;
      while(promptAgain)
      {
         promptAgain = false;
         
         // Cancelling the chooser leaves promptAgain false and fileToSave null, so the loop ends
         // and null is returned.
         if(chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION)
         {
            fileToSave = chooser.getSelectedFile();
            
            // Only an explicit No reprompts; Yes, or closing the confirm dialog, keeps the
            // existing file as the choice.
            if(fileToSave.exists() && (JOptionPane.showConfirmDialog(parent, "The file " + fileToSave + "\nalready exists. Do you want to overwrite it?", "Confirm File Overwrite", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION))
            {
               // File already exists and user wants to pick another filename so reprompt
               promptAgain = true;
               fileToSave = null;
            }
         }
      }
      
      return fileToSave;
   }

   public static File promptForLoadFile(Component parent, String dialogTitle, List<FileFilter> extFilters, FileFilter extFilter, String dir, String approveText)
   {
      File fileToLoad = null;
      
      JFileChooser chooser = new JFileChooser();
      chooser.setDialogTitle(dialogTitle);
      
      if(approveText != null)
      {
         chooser.setApproveButtonText(approveText);
      }
      
      if(extFilters != null)
      {
         for(FileFilter curFil : extFilters)
         {
            chooser.addChoosableFileFilter(curFil);
         }
      }
      
      if(extFilter != null)
      {
         // This runs after the choosable filters are added, so this filter starts selected.
         chooser.setFileFilter(extFilter);
      }
      
      if(dir != null)
      {
         chooser.setCurrentDirectory(new File(dir));
      }
      
      if(chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
      {
         fileToLoad = chooser.getSelectedFile();
      }
      
      return fileToLoad;
   }
}
