/*
 * A panel that shows a 16-pixel toggle button with an optional label, and adds or removes a child
 * component beneath it on each click. It starts collapsed: it holds the child but does not add it
 * until the first toggle. The panel listens to its own button. Both clicks and setExpanded go
 * through doToggleExpand, which keeps the expanded flag, the child's presence and the icon in
 * step.
 */
package com.branorio.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CollapsiblePanel extends JPanel implements ActionListener
{
   private static final ImageIcon sExpandIcon = new ImageIcon(CollapsiblePanel.class.getResource("Expand_BI.PNG"));
   private static final ImageIcon sCollapseIcon = new ImageIcon(CollapsiblePanel.class.getResource("Collapse_BI.PNG"));
   
   private JButton mExpandButton;
   private JComponent mChildControl;
   private boolean mIsExpanded;
   
   public CollapsiblePanel(JComponent collapsibleChild)
   {
      mChildControl = collapsibleChild;
      buildUI(null);
   }

   public CollapsiblePanel(JComponent collapsibleChild, String labelText)
   {
      mChildControl = collapsibleChild;
      buildUI(labelText);
   }

   private void buildUI(String labelText)
   {
      setLayout(new BorderLayout(6, 6));

      // expand / collapse button in the top region
      Box expndBox = Box.createHorizontalBox();
      mExpandButton = new JButton(sExpandIcon);
      mExpandButton.addActionListener(this);
      
      // Setting both the preferred and the maximum size stops the horizontal Box from stretching
      // the button.
      Dimension expdDims = new Dimension(16, 16);
      mExpandButton.setPreferredSize(expdDims);
      mExpandButton.setMaximumSize(expdDims);
      
      expndBox.add(mExpandButton);
      
      if(labelText != null)
      {
         expndBox.add(Box.createHorizontalStrut(6));
         expndBox.add(new JLabel(labelText));
      }
      
      add(expndBox, BorderLayout.CENTER);
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      if(e.getSource() == mExpandButton)
      {
         doToggleExpand();
      }      
   }

   private void doToggleExpand()
   {
      mIsExpanded = !mIsExpanded;
      
      if(mIsExpanded)
      {
         add(mChildControl, BorderLayout.SOUTH);
         mExpandButton.setIcon(sCollapseIcon);
      }
      else
      {
         remove(mChildControl);
         mExpandButton.setIcon(sExpandIcon);
      }
      
      // revalidate makes the panel lay out again after the child is added or removed.
      revalidate();
   }
   
   public void setExpanded(boolean isExpanded)
   {
      // It toggles only when the requested state differs, so repeated calls with the same value do
      // nothing.
      if(mIsExpanded != isExpanded)
      {
         doToggleExpand();
      }
   }
}
