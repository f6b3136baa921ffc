package com.branorio.pdnaex.hwpanel;

import com.branorio.daqlib.IomEnclosureType;
import com.branorio.daqlib.IomModelInfo;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.IOModule;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Side-view thumbnail of a cube, stacked top to bottom: top decal, CPU layer, one strip per layer
 * slot, then the bottom. The current layer's strip is highlighted.
 */
public class CubeThumbnail extends JPanel
{
  private static final Image sCubeTopCopperImage;
  private static final Image sCubeTopFiberImage;
  private static final Image sCubeTopGigEImage;
  private static final Image sCPULayerColdFireImage;
  private static final Image sCPULayerPowerPCImage;
  private static final Image sCPULayer8347Image;
  private static final Image sCubeBottomImage;
  private static final Image sBlankLayerImage;
  private static final Image sDeviceNormalImage;
  private static final Image sDeviceHighlightImage;

  private Image mCubeTopImage;
  private Image mCPULayerImage;
  private boolean[] mLayerPresent;
  private int mLayerSlotCount;
  private int mCurrentLayer;

  static
  {
    sCubeTopCopperImage = new ImageIcon(CubeThumbnail.class.getResource("CTI_CubeTopCopper.PNG")).getImage();
    sCubeTopFiberImage = new ImageIcon(CubeThumbnail.class.getResource("CTI_CubeTopFiber.PNG")).getImage();
    sCubeTopGigEImage = new ImageIcon(CubeThumbnail.class.getResource("CTI_CubeTopGigE.PNG")).getImage();
    sCPULayerColdFireImage = new ImageIcon(CubeThumbnail.class.getResource("CTI_CPULayerColdFire.PNG")).getImage();
    sCPULayerPowerPCImage = new ImageIcon(CubeThumbnail.class.getResource("CTI_CPULayerPowerPC.PNG")).getImage();
    sCPULayer8347Image = new ImageIcon(CubeThumbnail.class.getResource("CTI_CPULayer8347.PNG")).getImage();
    sCubeBottomImage = new ImageIcon(CubeThumbnail.class.getResource("CTI_CubeBottom.PNG")).getImage();
    sBlankLayerImage = new ImageIcon(CubeThumbnail.class.getResource("CTI_BlankLayer.PNG")).getImage();
    sDeviceNormalImage = new ImageIcon(CubeThumbnail.class.getResource("CTI_DeviceNormal.PNG")).getImage();
    sDeviceHighlightImage = new ImageIcon(CubeThumbnail.class.getResource("CTI_DeviceHighlight.PNG")).getImage();
  }

  public CubeThumbnail(IOModule aModule, int currentLayerNum)
  {
    //Determine the model
    IomModelInfo modelInfo = aModule.getModelInfo();
    // Only CUBE enclosures are accepted. Any other type throws IllegalArgumentException.
    if (modelInfo.getEnclosureType() != IomEnclosureType.CUBE)
      throw new IllegalArgumentException("Bad cube model");

    //Determine the layer thumbnails we'll need
    mLayerPresent = new boolean[20];
    // Layer numbers index the 20-entry array directly. With no devices maxLayer stays -1, and the
    // slot count falls back to the model's count.
    int maxLayer = -1;
    DeviceLayer[] devices = aModule.getDeviceLayers();
    for (DeviceLayer dev : devices)
    {
      int lyr = dev.getLayerNumber();
      mLayerPresent[lyr] = true;
      if (lyr > maxLayer)
        maxLayer = lyr;
    }
    // If no device sits at this layer number, nothing is highlighted. Slot count example: a 3-slot
    // model with a device at layer 4 gives 5, which is then drawn as 6.
    mCurrentLayer = currentLayerNum;

    //Don't just use the module's layer count because a device might sit
    //at a layer beyond the model's slot count.
    mLayerSlotCount = Math.max(modelInfo.getLayerSlotCount(), maxLayer + 1);

    //Cubes with 4 or 5 slots are drawn as 6-layer cubes
    if (mLayerSlotCount > 3 && mLayerSlotCount < 6)
      mLayerSlotCount = 6;

    //Since we're not doing any background drawing ourselves
    //this will speed up repaints
    this.setOpaque(false);

    //Pick the correct top decal
    switch (modelInfo.getNetworkType())
    {
      // An unknown network type gets the GigE top decal.
      case N100_BASE_T:
        mCubeTopImage = sCubeTopCopperImage;
        break;
      case FIBER_OPTIC:
        mCubeTopImage = sCubeTopFiberImage;
        break;
      case GIGABIT_E:
        mCubeTopImage = sCubeTopGigEImage;
        break;
      default:
        mCubeTopImage = sCubeTopGigEImage;
        break;
    }

    //Pick the correct CPU layer decal
    switch (modelInfo.getFirmwareType())
    {
      case CF_5272:
        mCPULayerImage = sCPULayerColdFireImage;
        break;
      case PPC_5200:
        mCPULayerImage = sCPULayerPowerPCImage;
        break;
      case PPC_8347:
        mCPULayerImage = sCPULayer8347Image;
        break;
      default:
        //Use PPC_8347 as the default
        mCPULayerImage = sCPULayer8347Image;
        break;
    }

    //Going with assumption that all the device layer images are the same size.
    int imgWidth = sBlankLayerImage.getWidth(this);

    //Get the number of each type of layer...
    int normLayerCount = 0;
    int highlightedLayerCount = 0;
    int blankLayerCount = 0;
    // These counts must follow the same per-slot choice as paintComponent. Otherwise the preferred
    // height and the drawn height differ.
    for (int i = 0; i < mLayerSlotCount; i++)
      if (mLayerPresent[i])
      {
        if (i == mCurrentLayer)
          ++highlightedLayerCount;
        else
          ++normLayerCount;
      }
      else
        ++blankLayerCount;

    //Size the panel to fit all the stacked images
    int prefHeightTotal = mCubeTopImage.getHeight(this) + mCPULayerImage.getHeight(this) +
                          sCubeBottomImage.getHeight(this);
    // Example: 6 slots with devices at 0 and 2 and current layer 2 gives one normal, one
    // highlighted and four blank strips, plus top, CPU and bottom.
    prefHeightTotal += (normLayerCount * sDeviceNormalImage.getHeight(this)) +
                       (highlightedLayerCount * sDeviceHighlightImage.getHeight(this)) +
                       (blankLayerCount * sBlankLayerImage.getHeight(this));
    // Width comes from the blank layer image. The minimum equals the preferred size so the layout
    // cannot shrink the stack and clip it.
    setPreferredSize(new Dimension(imgWidth, prefHeightTotal));
    setMinimumSize(new Dimension(imgWidth, prefHeightTotal));
  }

  protected void paintComponent(Graphics inG)
  {
    super.paintComponent(inG);

    // Every image is drawn flush left, each at the running sum of the heights above it. This
    // mirrors the height total computed in the constructor.
    int nextTop = 0;

    //First draw the top of the cube
    Image toDraw = mCubeTopImage;
    inG.drawImage(toDraw, 0, nextTop, this);
    nextTop += toDraw.getHeight(this);

    //Next draw the CPU layer
    toDraw = mCPULayerImage;
    inG.drawImage(toDraw, 0, nextTop, this);
    nextTop += toDraw.getHeight(this);

    //Now the device layers
    for (int i = 0; i < mLayerSlotCount; i++)
    {
      //All devices ultimately look about the same...
      toDraw = sBlankLayerImage;

      if (mLayerPresent[i])
        if (i == mCurrentLayer)
          toDraw = sDeviceHighlightImage;
        else
          toDraw = sDeviceNormalImage;

      inG.drawImage(toDraw, 0, nextTop, this);

      nextTop += toDraw.getHeight(this);
    }

    //Lastly the bottom of the cube
    toDraw = sCubeBottomImage;
    inG.drawImage(toDraw, 0, nextTop, this);
  }
}
