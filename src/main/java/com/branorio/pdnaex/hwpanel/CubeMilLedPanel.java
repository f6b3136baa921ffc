/*
 * Uses the same scheme as the 1Gb cube panel, with 4 LEDs in one division, its own margins and
 * spacing, and the rack-style lit LED images.
 */
package com.branorio.pdnaex.hwpanel;

import java.awt.Component;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class CubeMilLedPanel extends LedPanelBase
{
  private static final int MARGIN_X = 6;
  private static final int MARGIN_Y = 5;
  private static final int SPACING_X = 32;
  private static final int SPACING_Y = 24;
  private static final int LED_DIVS = 1;
  private static final int LED_COUNT = 4;

  /**
   * This is used only as the ImageObserver when the constructor reads the backdrop's width and
   * height.
   */
  private static final Component sDummyObserver = new JPanel();
  private static final Image sUnlitPanelImage;
  private static final Image sLitGreenLedImage;
  private static final Image sLitRedLedImage;

  static
  {
    sUnlitPanelImage = new ImageIcon(CubeMilLedPanel.class.getResource("PLP_CubeMilPanel.png")).getImage();
    sLitGreenLedImage = new ImageIcon(CubeMilLedPanel.class.getResource("PLP_RackLedGreenLit.png")).getImage();
    sLitRedLedImage = new ImageIcon(CubeMilLedPanel.class.getResource("PLP_RackLedRedLit.png")).getImage();
  }

  public CubeMilLedPanel()
  {
    // The panel size comes from the backdrop image, so a different PNG changes the panel size.
    super(sUnlitPanelImage.getWidth(sDummyObserver), sUnlitPanelImage.getHeight(sDummyObserver),
          LED_COUNT, true, LED_DIVS, MARGIN_X, MARGIN_Y, SPACING_X, SPACING_Y);
  }

  protected Image getPanelImage()
  {
    return sUnlitPanelImage;
  }

  protected Image getLitLedImage(int ledIndex)
  {
    // Only index 1 is red; indices 0, 2 and 3 show green.
    return (ledIndex == 1) ? sLitRedLedImage : sLitGreenLedImage;
  }
}
