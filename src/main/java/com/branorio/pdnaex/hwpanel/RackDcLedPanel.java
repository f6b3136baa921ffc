/*
 * Fixed-layout LED panel with twelve LEDs in two columns of six over its own background image.
 * LEDs 6 and 7 draw red and the rest green.
 */
package com.branorio.pdnaex.hwpanel;

import java.awt.Component;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class RackDcLedPanel extends LedPanelBase {

	/**
	 * Size comes from the background image. A static component serves as image observer because
	 * the superclass call cannot refer to this.
	 */
	public RackDcLedPanel() {
		super(sUnlitPanelImage.getWidth(sDummyObserver), sUnlitPanelImage.getHeight(sDummyObserver), LED_COUNT,
				false, LED_DIVS, MARGIN_X, MARGIN_Y, SPACING_X, SPACING_Y);
	}
	
	@Override
	protected Image getPanelImage() {
		return sUnlitPanelImage; 
	}
	
	@Override
	protected Image getLitLedImage(int ledIndex) {
		if ((ledIndex == 6) || (ledIndex == 7)) {
			return sLitRedLedImage;
		}
		return sLitGreenLedImage;
	}
	
	/**
	 * LED i sits at x = 31 + (i % 2) * 24 and y = 28 + (i / 2) * 25, so the red pair 6 and 7 share
	 * the fourth row at y = 103.
	 */
	private static final int MARGIN_X = 31;
	private static final int MARGIN_Y = 28;
	private static final int SPACING_X = 24;
	private static final int SPACING_Y = 25;
	private static final int LED_DIVS = 2;
	private static final int LED_COUNT = 12;
	
	private static final Component sDummyObserver = new JPanel();
	private static final Image sUnlitPanelImage = 
			new ImageIcon(RackDcLedPanel.class.getResource("PLP_RackDcPanel.png")).getImage();
	private static final Image sLitGreenLedImage = 
			new ImageIcon(RackDcLedPanel.class.getResource("PLP_RackLedGreenLit.png")).getImage();
	private static final Image sLitRedLedImage = 
			new ImageIcon(RackDcLedPanel.class.getResource("PLP_RackLedRedLit.png")).getImage();
}
