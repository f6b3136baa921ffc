/*
 * Shows 32 checkboxes in four rows of eight, labelled as remote terminals or subaddresses, and
 * converts them to and from an int mask in which bit n stands for box n. A user click reaches
 * itemStateChanged, which notifies the ChangeListeners and, when a box has just been checked, the
 * BoxCheckedListeners with that box's index. setValues, Select All and Clear All set
 * mSupressEvents while they change boxes, so per-box events are skipped; the two bulk actions then
 * fire one ChangeEvent at the end. In subaddress mode boxes 0 and 31 are kept disabled and
 * unchecked. An optional marker mode draws grey lines from one chosen box down to a row beneath
 * the grid.
 */
package com.branorio.pdnaex.hwpanel.milstd1553;

import com.branorio.ui.GuiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MS1553_RtSaCheckboxPanel extends JPanel implements ActionListener, ItemListener
{

    //
    // Class constants and shared objects...
    
    private static final Color sMarkerColor = new Color(0.5f, 0.5f, 0.5f);

    
    
    
    //
    // Event listeners...
    
    private List<ChangeListener> mChangeListeners;
    private List<BoxCheckedListener> mBoxCheckedListeners;
    
    
    
    
    //
    // Member variables...
    
    private JButton mSelectAllButton;
    private JButton mClearAllButton;
    
    /**
     * Index n is RT or SA number n, and every per-box array here uses that same indexing.
     */
    private JCheckBox[] mItemCheckboxes;
    private JPanel[] mCheckboxHolders;
    /**
     * Reverse lookup from a checkbox to its number, used to report which box was checked.
     */
    private Map<JCheckBox, Integer> mCheckboxToNumMap;
    
    /**
     * One thin line panel sits to the right of each checkbox; together these form the vertical
     * part of a mark.
     */
    private MarkerLine[] mInnerMarkerLines;
    /**
     * Sixteen cells below the grid, one per grid column, which carry the horizontal part of a
     * mark.
     */
    private MarkerLine[] mBottomMarkerLines;
    
    
    private boolean mIsForSubaddresses;
    
    private boolean mSupportsMarkerLines;
    
    /**
     * While true, item and button events from the child controls are ignored.
     */
    private boolean mSupressEvents;
    
    
    
    
    
    //********************************************************************************//
    // Public methods...

    
    //
    // Constructor - they can pass in whether this panel should behave
    //  like a set of RTs or as a set of SAs
    
    public MS1553_RtSaCheckboxPanel(boolean aIsForSubaddresses, boolean aSupportsMarkerLines)
    {
        mIsForSubaddresses = aIsForSubaddresses;
        mSupportsMarkerLines = aSupportsMarkerLines;
        
        mChangeListeners = new ArrayList<ChangeListener>();
        mBoxCheckedListeners = new ArrayList<BoxCheckedListener>();
        
        // Held during buildUI so that setting up the child controls raises no panel events.
        mSupressEvents = true;
        
        buildUI();
        
        mSupressEvents = false;
    }
    
    public MS1553_RtSaCheckboxPanel(boolean aIsForSubaddresses)    { this(aIsForSubaddresses, false); }
    
    
    
    

    //
    // Change the displayed values...
    
    public void setValues(int aValue)
    {
        mSupressEvents = true;
        
        // Hook the values up to the UI...
        for(int c = 0; c < mItemCheckboxes.length; c++)
        {
            // Bit c of the mask selects box c; for example 0x5 checks boxes 0 and 2. An int has
            // exactly 32 bits, one per box.
            mItemCheckboxes[c].setSelected(((aValue >> c) & 0x01) == 1);
        }
        
        // In subaddress mode, boxes 0 and 31 are cleared even when the mask sets bits 0 or 31.
        uncheckBadSubaddressBoxes();
        
        mSupressEvents = false;
    }
    
    
    public int getValues()
    {
        // Mirrors setValues. A checked box 31 sets the sign bit, so a mask that includes RT 31
        // comes out negative.
        int retVal = 0;
    
        // Find the selected checkboxes...
        for(int c = 0; c < mItemCheckboxes.length; c++)
        {
            if(mItemCheckboxes[c].isSelected())    { retVal |= (1 << c); }
        }
        
        return retVal;
    }
    
    
    
    
    //
    // Override this so that we can pass the enabled state through
    //  to the child controls...
    @Override
    public void setEnabled(boolean aVal)
    {
        for(JCheckBox cb : mItemCheckboxes)
        {
            cb.setEnabled(aVal);
        }
        
        mSelectAllButton.setEnabled(aVal);
        mClearAllButton.setEnabled(aVal);
        
        // Reapplied after the loop so that, in subaddress mode, boxes 0 and 31 stay disabled
        // whatever aVal is.
        if(mIsForSubaddresses == true)
        {
            mItemCheckboxes[0].setEnabled(false);
            mItemCheckboxes[31].setEnabled(false);
        }
    }
    
    
    
    //
    // Methods used to add / remove ChangeListeners from this panel.
    //  A ChangeEvent will be sent to all listeners whenever the set
    //  of selections changes in this panel...
    
    public void addChangeListener(ChangeListener aListener)
    {
        mChangeListeners.add(aListener);
    }

    public void removeChangeListener(ChangeListener aListener)
    {
        mChangeListeners.remove(aListener);
    }
    
    /**
     * Listeners are called in the order they were added. The event carries only the panel as its
     * source, so a listener calls getValues to learn the new selection.
     */
    private void fireChangeEvent()
    {
        ChangeEvent evt = new ChangeEvent(this);
        for(ChangeListener l : mChangeListeners)
        {
            l.stateChanged(evt);
        }
    }
    
    
    
    //
    // Listener stuff just like above but we'll only send the event when
    //  a box is CHECKED by the user...
    
    public interface BoxCheckedListener
    {
        void boxChecked(BoxCheckedEvent aEvt);
    }
    
    
    public void addBoxCheckedListener(BoxCheckedListener aListener)
    {
        mBoxCheckedListeners.add(aListener);
    }
    
    public void removeBoxCheckedListener(BoxCheckedListener aListener)
    {
        mBoxCheckedListeners.remove(aListener);
    }
    
    private void fireBoxCheckedEvent(JCheckBox aCheckbox)
    {
        // aCheckbox comes from itemStateChanged as one of this panel's own boxes, and buildUI put
        // all of them in the map, so the lookup finds an index to unbox.
        BoxCheckedEvent evt = new BoxCheckedEvent(this, mCheckboxToNumMap.get(aCheckbox));
        for(BoxCheckedListener l : mBoxCheckedListeners)
        {
            l.boxChecked(evt);
        }
    }
    
    
    
    
    //
    // Each checkbox reports its item changes here; we pass them
    //  on as a ChangeEvent fired from the panel...
    
    @Override
    public void itemStateChanged(ItemEvent aEvt)
    {
        if(mSupressEvents == true)    { return; }
        
        // For a JCheckBox the event item is the box itself, which lets one handler serve all 32
        // boxes.
        if(aEvt.getItem() instanceof JCheckBox)
        {
            // The change event fires for both checking and unchecking; the box-checked event fires
            // only when the box is now selected.
            fireChangeEvent();
        
            // Fire a box checked event as well if the box was checked...
            if(((JCheckBox)aEvt.getItem()).isSelected())
            {
                fireBoxCheckedEvent((JCheckBox)aEvt.getItem());
            }
        }
    }
    
    
    
    
    //
    // Interface method to satisfy - look for button presses...
    
    @Override
    public void actionPerformed(ActionEvent aEvt)
    {
        if(mSupressEvents == true)    { return; }
        
        if(aEvt.getSource() == mSelectAllButton)
        {
            doSelectAll();
        }
        else if(aEvt.getSource() == mClearAllButton)
        {
            doClearAll();
        }
    }
    
    
    
    
    //
    // Select all / clear all are done by these sub-methods...
    
    private void doSelectAll()
    {
        // Per-box events are held during the loop, so listeners get one ChangeEvent instead of up
        // to 32. It is sent after the bad subaddress boxes are cleared, so the reported set is
        // final.
        mSupressEvents = true;
        
        for(JCheckBox cb : mItemCheckboxes)
        {
            cb.setSelected(true);
        }
        
        uncheckBadSubaddressBoxes();
        
        mSupressEvents = false;
        
        fireChangeEvent();
    }
    
    private void doClearAll()
    {
        // Same batching as doSelectAll; no subaddress cleanup is needed because every box ends
        // unchecked.
        mSupressEvents = true;
        
        for(JCheckBox cb : mItemCheckboxes)
        {
            cb.setSelected(false);
        }
        
        mSupressEvents = false;
        
        fireChangeEvent();
    }
    
    
    
    private void uncheckBadSubaddressBoxes()
    {
        // A few subaddress boxes can never be checked...
        if(mIsForSubaddresses == true)
        {
            // Boxes 0 and 31 are also disabled in subaddress mode, so setValues and Select All are
            // the only ways they could become checked.
            mItemCheckboxes[0].setSelected(false);
            mItemCheckboxes[31].setSelected(false);
        }
    }
    
    
    
    //
    // If requested, we can set this panel in a mode which
    //  displays lines on the side to form a "map" and
    //  indicate checkboxes that are marked with data, whatever...
    
    public void markCheckbox(int aBoxNumber)
    {
        // Without marker support the call does nothing at all, not even the range check below.
        if(mSupportsMarkerLines == false)    { return; }
        
        if((aBoxNumber < 0) || (aBoxNumber > 31))
        {
            throw new IllegalArgumentException("Bad box number: " + aBoxNumber);
        }
        
        // Only one mark shows at a time, so the previous one is wiped first.
        clearMark();
        mCheckboxHolders[aBoxNumber].setBorder(BorderFactory.createLineBorder(sMarkerColor));
        
        // The line beside the marked box runs from its middle and turns downward.
        mInnerMarkerLines[aBoxNumber].setLineDirection(LineDirection.LEFT_DOWN);
        mInnerMarkerLines[aBoxNumber].setLineVisible(true);
        
        aBoxNumber += 8;
        while(aBoxNumber < mInnerMarkerLines.length)
        {
            mInnerMarkerLines[aBoxNumber].setLineDirection(LineDirection.UP_DOWN);
            mInnerMarkerLines[aBoxNumber].setLineVisible(true);
            
            aBoxNumber += 8;
        }
        
        // Now the bottom markers...
        int bottomBoxIndex = ((aBoxNumber % 8) * 2) + 1;
        
        // Column 0 takes the corner piece, columns 1 up to bottomBoxIndex-1 take the horizontal
        // run, and the marker's own column takes the turn up into the vertical line.
        mBottomMarkerLines[0].setLineDirection(LineDirection.CONNECTOR);
        mBottomMarkerLines[0].setLineVisible(true);
        
        mBottomMarkerLines[bottomBoxIndex].setLineDirection(LineDirection.UP_LEFT);
        mBottomMarkerLines[bottomBoxIndex].setLineVisible(true);
        
        // For a box in column 0, bottomBoxIndex is 1, so this loop adds no horizontal pieces.
        for(int c = 1; c < bottomBoxIndex; c++)
        {
            mBottomMarkerLines[c].setLineDirection(LineDirection.LEFT_RIGHT);
            mBottomMarkerLines[c].setLineVisible(true);
        }
    }
    
    
    public void clearMark()
    {
        for(JPanel p : mCheckboxHolders)
        {
            // A one-pixel empty border takes the same space as the one-pixel line border, so
            // marking a box does not shift the layout.
            p.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        }
        
        for(MarkerLine m : mInnerMarkerLines)
        {
            m.setLineVisible(false);
        }
        
        for(MarkerLine m : mBottomMarkerLines)
        {
            m.setLineVisible(false);
        }
    }
    

    
    
    
    
    
    //********************************************************************************//
    // Private methods...

    
    private void buildUI()
    {
        // Create the select all / clear all buttons...
        mSelectAllButton = new JButton("Select All");
        mSelectAllButton.addActionListener(this);
        mClearAllButton = new JButton("Clear All");
        mClearAllButton.addActionListener(this);
        
        GuiUtils.equalizeWidths(mSelectAllButton, mClearAllButton);

        
        // Create the checkboxes and maps for relating checkboxes to RTs...
        mItemCheckboxes = new JCheckBox[32];
        mCheckboxToNumMap = new HashMap<JCheckBox, Integer>(32);
        mCheckboxHolders = new JPanel[32];

        for(int cb = 0; cb < mItemCheckboxes.length; cb++)
        {
            mCheckboxHolders[cb] = new JPanel(new BorderLayout());
            mCheckboxHolders[cb].setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        
            // Labels read, for example, "SA 07" or "RT 23".
            mItemCheckboxes[cb] = new JCheckBox((mIsForSubaddresses ? "SA " : "RT ") + String.format("%02d", cb));
            mItemCheckboxes[cb].addItemListener(this);
            
            GuiUtils.adjustToggleButtonInsets(mItemCheckboxes[cb]);
            
            mCheckboxToNumMap.put(mItemCheckboxes[cb], cb);
            
            mCheckboxHolders[cb].add(mItemCheckboxes[cb], BorderLayout.CENTER);
        }
        
        // Boxes 0 and 31 start disabled only in subaddress mode; in RT mode all 32 boxes are
        // usable.
        mItemCheckboxes[0].setEnabled(mIsForSubaddresses == false);
        mItemCheckboxes[31].setEnabled(mIsForSubaddresses == false);
        
        
        // Create the marker lines...
        mInnerMarkerLines = new MarkerLine[32];
        for(int c = 0; c < mInnerMarkerLines.length; c++)
        {
            mInnerMarkerLines[c] = new MarkerLine();
        }
        
        mBottomMarkerLines = new MarkerLine[16];
        for(int c = 0; c < mBottomMarkerLines.length; c++)
        {
            mBottomMarkerLines[c] = new MarkerLine();
        }

        
        // One big thing...
        setLayout(new GridBagLayout());
        GridBagConstraints cc;
        int row = 0;
        
        Box b = GuiUtils.makeHorizontalBox(mSelectAllButton, 6, mClearAllButton, 0);
        cc = new GridBagConstraints();
        cc.gridx = 0;
        cc.gridy = row;
        cc.gridwidth = GridBagConstraints.REMAINDER;
        cc.anchor = GridBagConstraints.WEST;
        add(b, cc);
        row++;
        
        int col = 0;
        // Each box takes two grid columns, checkbox then marker line, so a row of 8 boxes spans
        // columns 0 to 15. The row advances after every eighth box, giving rows 1 to 4 below the
        // buttons.
        for(int cb = 0; cb < mCheckboxHolders.length; cb++)
        {
            // The checkbox first...
            cc = new GridBagConstraints();
            cc.gridx = col;
            cc.gridy = row;
            cc.insets = new Insets(4, 0, 0, 0);
            add(mCheckboxHolders[cb], cc);
            col++;
            
            // Now the marker line...
            cc = new GridBagConstraints();
            cc.gridx = col;
            cc.gridy = row;
            // Vertical fill stretches each line to the full row height, so UP_DOWN pieces in
            // consecutive rows meet.
            cc.fill = GridBagConstraints.VERTICAL;
            add(mInnerMarkerLines[cb], cc);
            col++;
            
            if((cb % 8) == 7)    { row++; col = 0; }
        }
        
        // The 16 bottom cells line up one-to-one with the 16 grid columns above. They are added
        // only in marker mode, while the inner lines are always placed.
        if(mSupportsMarkerLines)
        {
            col = 0;
            for(int cb = 0; cb < mBottomMarkerLines.length; cb++)
            {
                cc = new GridBagConstraints();
                cc.gridx = col;
                cc.gridy = row;
                cc.fill = GridBagConstraints.HORIZONTAL;
                add(mBottomMarkerLines[cb], cc);
                col++;
            }
            
            row++;
        }
    }

    
    
    
    
    
    
    
    
    
    //********************************************************************************//
    // Inner classes...

    public class BoxCheckedEvent extends EventObject
    {
        private int mCheckboxNumber;
        
        
        public BoxCheckedEvent(Object aSource, int aCheckboxNumber)
        {
            super(aSource);
            
            mCheckboxNumber = aCheckboxNumber;
        }
        
        public int getCheckboxNumber()    { return mCheckboxNumber; }
    }



    
    // This is the class we'll use to draw the lines in marker mode...
    public enum LineDirection { LEFT_DOWN, UP_DOWN, UP_LEFT, LEFT_RIGHT, CONNECTOR; };
    
    /**
     * A small panel that paints one piece of a mark route in sMarkerColor across its own bounds.
     */
    private class MarkerLine extends JPanel
    {
        private boolean mLineIsVisible;
        private LineDirection mLineDirection;
        
        
        public void setLineDirection(LineDirection aLineDirection)
        {
            mLineDirection = aLineDirection;
            repaint();
        }
        
        public void setLineVisible(boolean aVisible)
        {
            mLineIsVisible = aVisible;
            repaint();
        }
        
        
        @Override
        protected void paintComponent(Graphics aG)
        {
            super.paintComponent(aG);
            
            // Hidden lines draw nothing; both setters call repaint, so a change shows right away.
            if(mLineIsVisible == false)    { return; }
            
            int halfX = getWidth() / 2;
            int halfY = getHeight() / 2;
            
            aG.setColor(sMarkerColor);
            switch(mLineDirection)
            {
                // Runs from the middle of the left edge down to the bottom and across to the right
                // edge.
                case CONNECTOR:
                    aG.drawLine(0, halfY, 0, getHeight());
                    aG.drawLine(0, halfY, getWidth(), halfY);
                    break;
                    
                // Comes in from the left at mid-height and turns down at the centre.
                case LEFT_DOWN:
                    aG.drawLine(0, halfY, halfX, halfY);
                    aG.drawLine(halfX, halfY, halfX, getHeight());
                    break;
                    
                case UP_DOWN:
                    aG.drawLine(halfX, 0, halfX, getHeight());
                    break;
                    
                // Comes down from the top to the centre and turns left.
                case UP_LEFT:
                    aG.drawLine(halfX, 0, halfX, halfY);
                    aG.drawLine(0, halfY, halfX, halfY);
                    break;
                    
                case LEFT_RIGHT:
                    aG.drawLine(0, halfY, getWidth(), halfY);
                    break;
            }
        }
        
        
        @Override
        public Dimension getPreferredSize()
        {
            // A 6 by 4 size keeps the lines thin; the grid's fill settings stretch each one to the
            // row height or column width.
            return new Dimension(6, 4);
        }
    }
}
