package com.branorio.ui;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;

//------------------------------------------------------------------------------
//
// A scrollable panel which scrolls only vertically.
//
// This class is designed for use as a sub-panel within a standard JScrollPane control
// when the width of the scrollable panel's contents is known by the application,
// to prevent ever having a horizontal scroll bar.
//
// The container using this panel needs to be scrollable.
//
//------------------------------------------------------------------------------

public class VerticallyScrollablePanel
    extends JPanel
    implements Scrollable
{
    //--------------------------------------------------------------------------
    //
    // Constructor.
    //
    //--------------------------------------------------------------------------

    public VerticallyScrollablePanel(LayoutManager mgr)
    {
        // The layout manager is handed straight to JPanel.
        super(mgr);
    }

    //--------------------------------------------------------------------------
    //
    // Implement Scrollable interface - the public methods that allow this panel
    // to be placed in a JScrollPane control.
    //
    //--------------------------------------------------------------------------

    @Override
    public Dimension getPreferredScrollableViewportSize()
    {
        // The preferred viewport size is the panel's own preferred size.

        return getPreferredSize();
    }

    /**
     * Non-positive steps are rejected, so a unit scroll always moves the view.
     */
    public void setScrollableUnitIncrement(int pixels)
    {
        if (pixels <= 0)
            throw new IllegalArgumentException("Scroll unit increment must be greater than 0");

        mUnitScrollIncrement = pixels;
    }

    /**
     * The same step is used for both orientations and both directions.
     */
    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect,
                                          int orientation,
                                          int direction)
    {
        // Returns the number of pixels to be scrolled for a unit scroll event,
        // e.g. when the user clicks on the arrow buttons of the scroll bar.

        return mUnitScrollIncrement;
    }

    /**
     * Scrolls by the parent's height; inside a JScrollPane the parent is the viewport, so this
     * moves one visible page. The panel must have a parent when this is called.
     */
    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect,
                                           int orientation,
                                           int direction)
    {
        // Returns the number of pixels to be scrolled for a block scroll event,
        // e.g. when the user clicks in the scroll bar track above or below the
        // handle. Scrolls by the full height of the panel's parent.

        int parentHeight = getParent().getHeight();

        return parentHeight;
    }

    /**
     * Returning true forces the panel to the viewport's width. Contents wider than that are
     * squeezed or clipped, never scrolled sideways.
     */
    @Override
    public boolean getScrollableTracksViewportWidth()
    {
           // Indicates whether or not scrolling action always causes the width
           // of this panel to just fill the viewport. If this method returns
           // false we will always get horizontal scrolling in the scroll pane.

        return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight()
    {
           // Indicates whether or not scrolling action always causes the height
           // of this panel to just fill the viewport. If this method returns
           // true the panel wouldn't be scrollable in the vertical direction.

        return false;
    }

    //--------------------------------------------------------------------------
    //
    // Private data.
    //
    //--------------------------------------------------------------------------

    private int mUnitScrollIncrement = 20;  // number of pixels to scroll for a unit scroll event
}

//------------------------------------------------------------------------------
