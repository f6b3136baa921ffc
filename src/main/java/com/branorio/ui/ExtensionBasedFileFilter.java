package com.branorio.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows directories and the files with one extension, in any case.
 */
public class ExtensionBasedFileFilter extends FileFilter
{
   private String mExtension;
   private String mDescription;

   /**
    * @param extension   The extension without the dot, e.g. "YAML".
    * @param description The description shown in the chooser, e.g. "Layer Configuration Files".
    */
   public ExtensionBasedFileFilter(String extension, String description)
   {
      mExtension = extension;
      mDescription = description;
   }

   @Override
   public boolean accept(File file)
   {
      String name = file.getName();
      int dot = name.lastIndexOf('.');
      return file.isDirectory() || (dot >= 0 && name.substring(dot + 1).equalsIgnoreCase(mExtension));
   }

   @Override
   public String getDescription()
   {
      return mDescription + " (*." + mExtension.toLowerCase() + ")";
   }
}
