/*
 * Draws a cube LED panel from images loaded once per class. The constructor passes the backdrop's
 * pixel size and the fixed layout constants to LedPanelBase, and the two overrides return the
 * backdrop and the lit image for a given LED.
 */
package com.branorio.pdnaex.hwpanel;

import java.awt.Component;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class Cube1GbLedPanel extends LedPanelBase
{
  private static final int MARGIN_X = 26;
  private static final int MARGIN_Y = 34;
  private static final int SPACING_X = 21;
  private static final int SPACING_Y = 20;
  private static final int LED_DIVS = 2;
  private static final int LED_COUNT = 8;

  /**
   * This serves only as the ImageObserver when reading the backdrop's size. ImageIcon has already
   * finished loading the image, so the width and height are known.
   */
  private static final Component sDummyObserver = new JPanel();
  private static final Image sUnlitPanelImage;
  private static final Image sLitGreenLedImage;
  private static final Image sLitRedLedImage;

  static
  {
    sUnlitPanelImage = new ImageIcon(Cube1GbLedPanel.class.getResource("PLP_Cube1GbPanel.png")).getImage();
    sLitGreenLedImage = new ImageIcon(Cube1GbLedPanel.class.getResource("PLP_CubeLedGreenLit.png")).getImage();
    sLitRedLedImage = new ImageIcon(Cube1GbLedPanel.class.getResource("PLP_CubeLedRedLit.png")).getImage();
  }

  public Cube1GbLedPanel()
  {
    // The panel size comes from the backdrop image, with 8 LEDs laid out in 2 divisions.
    super(sUnlitPanelImage.getWidth(sDummyObserver), sUnlitPanelImage.getHeight(sDummyObserver),
          LED_COUNT, true, LED_DIVS, MARGIN_X, MARGIN_Y, SPACING_X, SPACING_Y);
  }

  protected Image getPanelImage()
  {
    return sUnlitPanelImage;
  }

  protected Image getLitLedImage(int ledIndex)
  {
    //The first two LEDs are drawn red, the rest green
    if (ledIndex == 0 || ledIndex == 1)
      return sLitRedLedImage;

    return sLitGreenLedImage;
  }
}
