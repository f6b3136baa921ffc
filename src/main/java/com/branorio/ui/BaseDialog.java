package com.branorio.ui;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * Dialog base that saves and restores its size and position under a named preferences node, and
 * can close itself on Escape.
 */
public class BaseDialog extends JDialog
{
   private static final String POS_X_KEY = "Pos_X";
   private static final String POS_Y_KEY = "Pos_Y";
   private static final String WIDTH_KEY = "Width";
   private static final String HEIGHT_KEY = "Height";
   
   private String mPrefsNodeName;
   
   public BaseDialog(Frame owner, String title, boolean modal, String prefsNodeName)
   {
      super(owner, title, modal);
      mPrefsNodeName = prefsNodeName;
   }

   public BaseDialog(Dialog owner, String title, boolean modal, String prefsNodeName)
   {
      super(owner, title, modal);
      mPrefsNodeName = prefsNodeName;
   }
   
   protected void centerWindow()
   {
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension size = getSize();
      
      // Centers on the primary screen, e.g. a 400x300 dialog on a 1920x1080 screen goes to (760,
      // 390).
      setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);
   }

   protected void moveWindowToDefaultPos()
   {
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension size = getSize();
      
      // Centered horizontally but only a quarter of the spare height down, e.g. a 400x300 dialog
      // on a 1920x1080 screen goes to (760, 195).
      setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 4);
   }
   
   protected Preferences getBasePreferencesNode()
   {
      // default implementation just uses the user preferences node of this class's package
      return Preferences.userNodeForPackage(getClass());
   }
   
   protected void writeSizeAndPositionToPrefs()
   {
      // Saving needs a node name; a dialog built with a null name throws here rather than writing
      // into the base node.
      if(mPrefsNodeName == null) { throw new IllegalStateException("A node name was not provided in this object's constructor"); }
      
      Preferences prefs = getBasePreferencesNode().node(mPrefsNodeName);
      
      // Fixed-size dialogs store only their position and keep their laid-out size.
      if(isResizable())
      {
         // if the dialog is resizable, store it's size in preferences as well
         Dimension dims = getSize();
         prefs.putInt(WIDTH_KEY, dims.width);
         prefs.putInt(HEIGHT_KEY, dims.height);
      }
      
      Point pos = getLocation();
      prefs.putInt(POS_X_KEY, pos.x);
      prefs.putInt(POS_Y_KEY, pos.y);
   }
   
   protected void readSizeAndPositionFromPrefs(Dimension defaultSize)
   {
      // Reading has the same requirement as writing: a null node name throws.
      if(mPrefsNodeName == null) { throw new IllegalStateException("A node name was not provided in this object's constructor"); }
      
      Preferences prefs = getBasePreferencesNode().node(mPrefsNodeName);
      
      if(isResizable())
      {
         // restore stored width and height values
         Dimension prefDims = new Dimension();
         prefDims.width = prefs.getInt(WIDTH_KEY, defaultSize.width);
         prefDims.height = prefs.getInt(HEIGHT_KEY, defaultSize.height);
         
         // The size is applied before the position so that the visibility check below uses the
         // restored size.
         setSize(prefDims);
      }
      
      // restore stored position values
      Point pos = new Point();
      // -1 marks a missing key, so a stored -1 is treated the same as no stored position.
      pos.x = prefs.getInt(POS_X_KEY, -1);
      pos.y = prefs.getInt(POS_Y_KEY, -1);
      
      if(pos.x == -1 || pos.y == -1)
      {
         // if either position is -1, then "X" or "Y" value was never stored so center the window
         centerWindow();
      }
      else
      {
         Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
         Dimension dlgSize = getSize();
         
         // sanity check that the dialog's current size and it's X,Y position will cause some part of it to be visible on the screen
         if((pos.x > (screenSize.width - 20)) || ((pos.x + dlgSize.width) < 20) || (pos.y > (screenSize.height - 20)) || (pos.y < -10))
         {
            // if dialog's current position is completely off screen, center the window
            centerWindow();
         }
         else
         {
            setLocation(pos);
         }
      }
   }
   
   /**
    * Bound WHEN_IN_FOCUSED_WINDOW so Escape disposes the dialog whichever child has focus.
    */
   protected void disposeOnEscape()
   {
      // get an arbitrary name for our Escape action
      String escAction = "Escaped";
      
      // add a binding for the Escape key
      getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), escAction);
      
      // create an action for our action name which disposes the dialog
      getRootPane().getActionMap().put(escAction, new AbstractAction()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            dispose();
         }
      });
   }
}
