/*
 * Fixed-layout LED panel with eight LEDs in two columns of four over its own background image.
 * LEDs 0 and 1 draw red and the rest green.
 */
package com.branorio.pdnaex.hwpanel;

import java.awt.Component;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class Rack1GbLedPanel extends LedPanelBase {

	/**
	 * Size comes from the background image. A static component serves as image observer because
	 * the superclass call cannot refer to this.
	 */
	public Rack1GbLedPanel() {
		super(sUnlitPanelImage.getWidth(sDummyObserver), sUnlitPanelImage.getHeight(sDummyObserver), LED_COUNT,
				false, LED_DIVS, MARGIN_X, MARGIN_Y, SPACING_X, SPACING_Y);
	}
	
	@Override
	protected Image getPanelImage() {
		return sUnlitPanelImage; 
	}
	
	@Override
	protected Image getLitLedImage(int ledIndex) {
		if ((ledIndex == 0) || (ledIndex == 1)) {
			return sLitRedLedImage;
		}
		return sLitGreenLedImage;
	}
	
	/**
	 * In a vertical layout with two divisions, LED i sits at x = 31 + (i % 2) * 24 and y = 20 + (i
	 * / 2) * 25, so LED 7 is at (55, 95).
	 */
	private static final int MARGIN_X = 31;
	private static final int MARGIN_Y = 20;
	private static final int SPACING_X = 24;
	private static final int SPACING_Y = 25;
	private static final int LED_COUNT = 8;
	private static final int LED_DIVS = 2;
	
	private static final Component sDummyObserver = new JPanel();
	private static final Image sUnlitPanelImage = 
			new ImageIcon(Rack1GbLedPanel.class.getResource("PLP_Rack1GbPanel.png")).getImage();
	private static final Image sLitGreenLedImage = 
			new ImageIcon(Rack1GbLedPanel.class.getResource("PLP_RackLedGreenLit.png")).getImage();
	private static final Image sLitRedLedImage = 
			new ImageIcon(Rack1GbLedPanel.class.getResource("PLP_RackLedRedLit.png")).getImage();
}
