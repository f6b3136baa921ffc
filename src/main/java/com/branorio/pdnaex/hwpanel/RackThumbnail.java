/*
 * Draws a compact picture of a rack enclosure as a row of images laid side by side. It marks which
 * layer slots hold a device and highlights the slot of one chosen layer. The constructor reads the
 * rack once and fits it to a 6- or 12-slot layout. It also records slot occupancy and the
 * highlighted slot, then sizes the panel to the sum of the image widths it will draw.
 * paintComponent walks left to right with a running x offset, so its draw order must match the
 * widths summed in the constructor.
 */
package com.branorio.pdnaex.hwpanel;

import com.branorio.daqlib.IomEnclosureType;
import com.branorio.daqlib.IomModelInfo;
import com.branorio.daqlib.IomNetworkType;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.IOModule;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class RackThumbnail extends JPanel 
{
    /**
     * Shared by every thumbnail and loaded once when the class initialises, from image resources
     * resolved relative to this class.
     */
    private static final Image sRackLeftImage =  (new ImageIcon(RackThumbnail.class.getResource("RTI_RackLeft.PNG"))).getImage();
    private static final Image sCPULayer100BaseTImage =  (new ImageIcon(RackThumbnail.class.getResource("RTI_CPULayer100BaseT.PNG"))).getImage();
    private static final Image sCPULayerGigEImage =  (new ImageIcon(RackThumbnail.class.getResource("RTI_CPULayerGigE.PNG"))).getImage();
    private static final Image sLogoLayerImage =  (new ImageIcon(RackThumbnail.class.getResource("RTI_LogoLayer.PNG"))).getImage();
    private static final Image sRackRightImage =  (new ImageIcon(RackThumbnail.class.getResource("RTI_RackRight.PNG"))).getImage();
    private static final Image sBlankLayerImage =  (new ImageIcon(RackThumbnail.class.getResource("RTI_BlankLayer.PNG"))).getImage();    
    private static final Image sDeviceNormalImage =  (new ImageIcon(RackThumbnail.class.getResource("RTI_DeviceNormal.PNG"))).getImage();    
    private static final Image sDeviceHighlightImage =  (new ImageIcon(RackThumbnail.class.getResource("RTI_DeviceHighlight.PNG"))).getImage();
    
    private Image mCPULayerImage;
    /**
     * True for the 6-slot layout, which draws the CPU image before the slots; the 12-slot layout
     * draws the CPU and logo images between slots 5 and 6.
     */
    private boolean mIsShortRack;
    private int mLayerSlotCount;
    private boolean[] mLayerPresent;
    
    /**
     * Slot index to draw highlighted; slot indexes start at 0, so -1 matches none and nothing is
     * highlighted when no layer matched.
     */
    private int mCurrentLayer = -1;
    
    public RackThumbnail(IOModule rack, int currentLayerNumber)
    {
        IomModelInfo modelInfo = rack.getModelInfo();
        if (modelInfo.getEnclosureType() != IomEnclosureType.RACK)
            throw new IllegalArgumentException("Bad rack model");
        
        // Slot counts are fitted to one of two layouts: up to 6 gives 6, anything larger gives 12
        // (e.g. 8 becomes 12).
        mLayerSlotCount = modelInfo.getLayerSlotCount();
        if (mLayerSlotCount > 6)
        {
            mLayerSlotCount = 12;
        }
        else
            mLayerSlotCount = 6;
        
        mIsShortRack = mLayerSlotCount == 6;
        
        mLayerPresent = new boolean[mLayerSlotCount];
        
        for (int i = 0; i < mLayerPresent.length; i++)
            mLayerPresent[i] = false;
        
        for (DeviceLayer layer : rack.getDeviceLayers())
        {
        	int slotNumber = layer.getSlotNumber();
            if (slotNumber < mLayerSlotCount)  // Ignore slots beyond the rack's slot count
            {
            	mLayerPresent[slotNumber] = true;
                // If several layers carry the current layer number, the last one in iteration
                // order wins.
                if (layer.getLayerNumber() == currentLayerNumber)             
                    mCurrentLayer = slotNumber;
            }
        }
        
        this.setOpaque(false);
        // Gigabit Ethernet racks get their own CPU image; every other network type uses the
        // 100BaseT image.
        mCPULayerImage = modelInfo.getNetworkType() == IomNetworkType.GIGABIT_E ? sCPULayerGigEImage : sCPULayer100BaseTImage;
        
        int thumbnailWidth, thumbnailHeight;
        // Height comes from the blank layer image alone; the other images are drawn at y 0 at
        // their own heights.
        thumbnailHeight = sBlankLayerImage.getHeight(this);

        int numPresent = 0; 
        int numCurrent = 0;
        int numEmpty = 0;
                
        // Slots are counted by the image each will show, since the normal, highlighted and blank
        // images are measured separately.
        for (int i = 0; i < mLayerSlotCount; i++)
        {
            if (mLayerPresent[i])
            {
                if (i == mCurrentLayer)
                    numCurrent++;
                else
                    numPresent++;
            }
            else
                numEmpty++;
        }

        // Example: a 6-slot rack with slot 2 current, slot 4 present and the rest empty gives
        // numCurrent 1, numPresent 1, numEmpty 4. The logo width is added only for the 12-slot
        // layout, as in paintComponent.
        thumbnailWidth = sRackLeftImage.getWidth(this) + mCPULayerImage.getWidth(this) + 
                (mIsShortRack ? 0 : sLogoLayerImage.getWidth(this)) + sRackRightImage.getWidth(this) + 
                numPresent * sDeviceNormalImage.getWidth(this) + numCurrent * sDeviceHighlightImage.getWidth(this) +
                numEmpty * sBlankLayerImage.getWidth(this);
        
        // Minimum equals preferred so layouts do not shrink the thumbnail below the drawn strip.
        this.setPreferredSize(new Dimension(thumbnailWidth, thumbnailHeight));
        this.setMinimumSize(new Dimension(thumbnailWidth, thumbnailHeight));
    }
    
    @Override
    protected void paintComponent(Graphics g) {
        
        
        super.paintComponent(g);
        int currentX = 0;
        
        g.drawImage(sRackLeftImage, currentX, 0, this);
        currentX += sRackLeftImage.getWidth(this);
        
        if (mIsShortRack)
        {
            g.drawImage(mCPULayerImage, currentX, 0, this);
            currentX += mCPULayerImage.getWidth(this);
        }

        Image layerImage;
        // Slots 0 to 5 are drawn for both layouts. A slot shows the highlight image if it is the
        // current one, the normal image if occupied, and otherwise the blank image.
        for (int i = 0; i < 6; i++)
        {
            layerImage = sBlankLayerImage;
            if (mLayerPresent[i])
                layerImage = i != mCurrentLayer ? sDeviceNormalImage : sDeviceHighlightImage;       
                
            g.drawImage(layerImage, currentX, 0, this);   
            currentX += layerImage.getWidth(this);
        }
        
        if (!mIsShortRack)
        {
            g.drawImage(mCPULayerImage, currentX, 0, this);
            currentX += mCPULayerImage.getWidth(this);
            
            g.drawImage(sLogoLayerImage, currentX, 0, this);
            currentX += sLogoLayerImage.getWidth(this);
        }
        
        // Runs only for the 12-slot layout; with 6 slots the range is empty.
        for (int i = 6; i < mLayerSlotCount; i++)
        {
            layerImage = sBlankLayerImage;
            if (mLayerPresent[i])
                layerImage = i != mCurrentLayer ? sDeviceNormalImage : sDeviceHighlightImage;       
                
            g.drawImage(layerImage, currentX, 0, this);   
            currentX += layerImage.getWidth(this);
        }
        
        // The right end cap closes the strip after the last slot.
        g.drawImage(sRackRightImage, currentX, 0, this);
    }
}
