/*
 * Draws a small picture of a flat rack module: a left end, two columns of two layer slots
 * separated by dividers, and a right end. The constructor checks the enclosure type, records which
 * of the four slots hold a layer and which slot holds the layer numbered maxLayer, and sets the
 * size from the image widths; paintComponent then tiles the images from that state.
 */
package com.branorio.pdnaex.hwpanel;

import com.branorio.daqlib.IomEnclosureType;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.IOModule;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class FlatrackThumbnail extends JPanel
{
  // keep synchronized with device image draw routine
  private static final Image sThumbLeftImage = new ImageIcon(RackThumbnail.class.getResource("FTI_RackLeft.PNG")).getImage();
  private static final Image sThumbRightImage = new ImageIcon(RackThumbnail.class.getResource("FTI_RackRight.PNG")).getImage();
  private static final Image sDividerImage = new ImageIcon(RackThumbnail.class.getResource("FTI_Divider.PNG")).getImage();
  private static final Image sBlankLayerImage = new ImageIcon(RackThumbnail.class.getResource("FTI_BlankLayer.PNG")).getImage();
  private static final Image sDeviceNormalImage = new ImageIcon(RackThumbnail.class.getResource("FTI_DeviceNormal.PNG")).getImage();
  private static final Image sDeviceHighlightImage = new ImageIcon(RackThumbnail.class.getResource("FTI_DeviceHighlight.PNG")).getImage();
  
  private static final int LAYER_SLOT_COUNT = 4;   // slot positions; not device layers
  
  private boolean[] mLayerPresent;
  /**
   * Slot of the layer whose number equals maxLayer, which is drawn highlighted; it stays -1 when
   * no layer matches, so nothing is highlighted, and if several layers match, the last one from
   * getDeviceLayers wins.
   */
  private int mCurrentLayer = -1;
  
  
  public FlatrackThumbnail(IOModule device, int maxLayer) 
  {
    if (device.getModelInfo().getEnclosureType() != IomEnclosureType.FLATRACK)
      throw new IllegalArgumentException("Bad flat rack model");
    
    
    // create map of layers present
    mLayerPresent = new boolean[LAYER_SLOT_COUNT];
    for (int i = 0; i < mLayerPresent.length; ++i)
      mLayerPresent[i] = false;
    for (DeviceLayer layer: device.getDeviceLayers())
    {
      int slotNum = layer.getSlotNumber();
      // Only slot numbers 0 to 3 fit the map, so a layer in a higher slot is not drawn.
      if (slotNum < LAYER_SLOT_COUNT) 
      {
        mLayerPresent[slotNum] = true;
        if (layer.getLayerNumber() == maxLayer)
          mCurrentLayer = slotNum;
      }
    }
    
    // Not opaque, so the panel does not fill its background and the transparent parts of the
    // images show what lies behind.
    setOpaque(false);
    // ImageIcon waits for each image to load, so these sizes are known here; the width adds up the
    // same pieces that paintComponent places.
    int height = sThumbLeftImage.getHeight(this);
    int width = sThumbLeftImage.getWidth(this) + 2*sBlankLayerImage.getWidth(this) + 2*sDividerImage.getWidth(this) + sThumbRightImage.getWidth(this);
    setPreferredSize(new Dimension(width, height));
    setMinimumSize(new Dimension(width, height));
  }

  
  @Override
  protected void paintComponent(Graphics g) 
  {
    super.paintComponent(g);
    
    // keep synchronized with image definitions above
    g.drawImage(sThumbLeftImage, 0, 0, this);
    int xoffs = sThumbLeftImage.getWidth(this);
    g.drawImage(sDividerImage, xoffs, 0, this);
    xoffs = sThumbLeftImage.getWidth(this) + sDividerImage.getWidth(this) + sBlankLayerImage.getWidth(this);
    g.drawImage(sDividerImage, xoffs, 0, this);
    
    // blank, normal or highlighted layer images
    for (int i = 0; i < LAYER_SLOT_COUNT; ++i)
    {
      Image layerImage = sBlankLayerImage;
      if (mLayerPresent[i])
        layerImage = (i == mCurrentLayer) ? sDeviceHighlightImage : sDeviceNormalImage;
      // Slots pair into columns by i/2 and into rows by parity: even slots sit in the lower row
      // and odd slots in the upper row. For example, slot 2 lands at x = left + divider + layer +
      // divider and y = layer height.
      xoffs = sThumbLeftImage.getWidth(this) + sDividerImage.getWidth(this) + (i/2) * (layerImage.getWidth(this) + sDividerImage.getWidth(this));
      int yoffs = (i % 2 == 0) ? layerImage.getHeight(this) : 0;
      g.drawImage(layerImage, xoffs, yoffs, this);
    }
    
    xoffs = sThumbLeftImage.getWidth(this) + 2 * (sDividerImage.getWidth(this)+ sBlankLayerImage.getWidth(this));
    g.drawImage(sThumbRightImage, xoffs, 0, this);
  }
}
