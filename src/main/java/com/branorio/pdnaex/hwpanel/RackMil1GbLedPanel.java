/*
 * Fixed-layout LED panel with four LEDs in a single column over its own background image. LED 2
 * draws red and the others green.
 */
package com.branorio.pdnaex.hwpanel;

import java.awt.Component;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class RackMil1GbLedPanel extends LedPanelBase {

	/**
	 * Size comes from the background image. A static component serves as image observer because
	 * the superclass call cannot refer to this.
	 */
	public RackMil1GbLedPanel() {
		super(sUnlitPanelImage.getWidth(sDummyObserver), sUnlitPanelImage.getHeight(sDummyObserver), LED_COUNT,
				false, LED_DIVS, MARGIN_X, MARGIN_Y, SPACING_X, SPACING_Y);
	}
	
	@Override
	protected Image getPanelImage() {
		return sUnlitPanelImage; 
	}
	
	@Override
	protected Image getLitLedImage(int ledIndex) {
		if (ledIndex == 2) {
			return sLitRedLedImage;
		}
		return sLitGreenLedImage;
	}
	
	/**
	 * One division puts every LED in one column: x stays 5 and y = 5 + i * 25, so the red LED 2,
	 * driven by bit 2 of the bitmap, is at (5, 55).
	 */
	private static final int MARGIN_X = 5;
	private static final int MARGIN_Y = 5;
	private static final int SPACING_X = 24;
	private static final int SPACING_Y = 25;
	private static final int LED_DIVS = 1;
	private static final int LED_COUNT = 4;
	
	private static final Component sDummyObserver = new JPanel();
	private static final Image sUnlitPanelImage = 
			new ImageIcon(RackMil1GbLedPanel.class.getResource("PLP_RackMilPanel.png")).getImage();
	private static final Image sLitGreenLedImage = 
			new ImageIcon(RackMil1GbLedPanel.class.getResource("PLP_RackLedGreenLit.png")).getImage();
	private static final Image sLitRedLedImage = 
			new ImageIcon(RackMil1GbLedPanel.class.getResource("PLP_RackLedRedLit.png")).getImage();
}
