/*
 * Builds a horizontal thumbnail of a rack enclosure: a left cap, slots 0 to 5, a CPU section,
 * slots 6 to 11, then a right cap. The constructor marks which slots hold device layers and finds
 * the slot holding the selected layer number. It also sums image widths so the preferred size
 * matches what paintComponent draws left to right. getLayerImage chooses each slot's image from
 * presence, selection and slot position, using mirrored copies that flipImage builds once when the
 * class loads. Modules of any other enclosure type are rejected.
 */
package com.branorio.pdnaex.hwpanel;

import com.branorio.daqlib.IomEnclosureType;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.IOModule;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class MilRackThumbnail extends JPanel {

	public MilRackThumbnail(IOModule module, int selectedLayer) {
		if (module.getModelInfo().getEnclosureType() != IomEnclosureType.MILRACK) {
			throw new IllegalArgumentException("Bad mil rack model");
		}
		
		// figure out which slots are present
		this.mLayerPresent = new boolean[LAYER_SLOT_COUNT];
		for (int islot = 0; islot < this.mLayerPresent.length; islot++) {
			this.mLayerPresent[islot] = false;
		}	
		// Layers are placed by slot number, not layer number, and slots of 12 or more are skipped.
		// The selected layer is matched by its layer number and recorded as its slot, so
		// mCurrentLayer stays -1 and nothing is highlighted when no placed layer has that number.
		for (DeviceLayer layer : module.getDeviceLayers()) {
			int slotNumber = layer.getSlotNumber();
			if (slotNumber < LAYER_SLOT_COUNT) {
				this.mLayerPresent[slotNumber] = true;
				if (layer.getLayerNumber() == selectedLayer) {
					this.mCurrentLayer = slotNumber;
				}
			}
		}
		this.setOpaque(false);
		this.mCPULayerImage = sCPULayerImage;
		
		// compute thumbnail size
		int height = sBlankLayerImage.getHeight(this);
		int nPresent = 0;
		int nCurrent = 0;
		int nAbsent = 0;
		for (int ilayer = 0; ilayer < LAYER_SLOT_COUNT; ilayer++) {
			if (this.mLayerPresent[ilayer]) {
				if (ilayer == this.mCurrentLayer) {
					nCurrent++;
				} else {
					nPresent++;
				}
			} else {
				nAbsent++;
			}
		}
		// Width sums both caps, the CPU section and one image per slot, with the slot counts
		// adding up to 12. E.g. three present slots including the selected one give 2 normal, 1
		// highlight and 9 blank widths. Height is the blank layer image's height alone.
		int width = (sRackLeftImage.getWidth(this) + sRackRightImage.getWidth(this));
		width += this.mCPULayerImage.getWidth(this);
		width += (nPresent * sDeviceNormalImage.getWidth(this));
		width += (nCurrent * sDeviceHighlightImage.getWidth(this));
		width += (nAbsent * sBlankLayerImage.getWidth(this));
		this.setPreferredSize(new Dimension(width, height));
		this.setMinimumSize(new Dimension(width, height));
	}
	
	@Override
	protected void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		int x = 0;
		int y = 0;
		graphics.drawImage(sRackLeftImage, x, y, this);
		x += sRackLeftImage.getWidth(this);
		// The first half of the slots sits left of the CPU section and the second half to its
		// right; x advances by each drawn image's width.
		for (int ilayer = 0; ilayer < LAYER_SLOT_COUNT/2; ilayer++) {
			Image layerImage = getLayerImage(ilayer, ilayer==this.mCurrentLayer, this.mLayerPresent[ilayer]);
			graphics.drawImage(layerImage, x, y, this);
			x += layerImage.getWidth(this);
		}
		graphics.drawImage(this.mCPULayerImage, x, y, this);
		x += this.mCPULayerImage.getWidth(this);
		for (int ilayer = LAYER_SLOT_COUNT/2; ilayer < LAYER_SLOT_COUNT; ilayer++) {
			Image layerImage = getLayerImage(ilayer, ilayer==this.mCurrentLayer, this.mLayerPresent[ilayer]);
			graphics.drawImage(layerImage, x, y, this);
			x += layerImage.getWidth(this);
		}
		graphics.drawImage(sRackRightImage, x, y, this);
	}

	/**
	 * Same four-way cycle as the cube thumbnail, but with the mirror axes swapped: remainder 1
	 * flips horizontally, 2 flips vertically and 3 flips both. So slot 6 (remainder 2) draws a
	 * vertically flipped image. Negative slot numbers fall through to the plain blank image.
	 */
	private static Image getLayerImage(int slotNumber, boolean isCurrentLayer, boolean isPresent) {
		if (isPresent && !isCurrentLayer) {
			if ((slotNumber % 4) == 0) {
				return sDeviceNormalImage;
			} else if ((slotNumber % 4) == 1) {
				return sDeviceNormalUpperRightImage;
			} else if ((slotNumber % 4) == 2) {
				return sDeviceNormalLowerLeftImage;
			} else if ((slotNumber % 4) == 3) {
				return sDeviceNormalLowerRightImage;
			}
		}
		if (isCurrentLayer) {
			if ((slotNumber % 4) == 0) {
				return sDeviceHighlightImage;
			} else if ((slotNumber % 4) == 1) {
				return sDeviceHighlightUpperRightImage;
			} else if ((slotNumber % 4) == 2) {
				return sDeviceHighlightLowerLeftImage;
			} else if ((slotNumber % 4) == 3) {
				return sDeviceHighlightLowerRightImage;
			}
		}
		if ((slotNumber % 4) == 0) {
			return sBlankLayerImage;
		} else if ((slotNumber % 4) == 1) {
			return sBlankLayerUpperRightImage;
		} else if ((slotNumber % 4) == 2) {
			return sBlankLayerLowerLeftImage;
		} else if ((slotNumber % 4) == 3) {
			return sBlankLayerLowerRightImage;
		}
		return sBlankLayerImage;
	}
	
	/**
	 * Scale by -1, then translate by the width or height, so mirrored pixels land inside the new
	 * ARGB buffer. Any exception, such as an unknown size of -1, returns the image unflipped.
	 */
	private static Image flipImage(Image image, boolean flipX, boolean flipY) {
		try {
			int w = image.getWidth(null);
            int h = image.getHeight(null);
            BufferedImage bufImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            AffineTransform rot = AffineTransform.getScaleInstance((flipX?-1.0:1.0), (flipY?-1.0:1.0));
            AffineTransform tran = AffineTransform.getTranslateInstance((flipX?w:0), (flipY?h:0));
            tran.concatenate(rot);
            Graphics2D g = bufImg.createGraphics();
            g.setTransform(tran);
            g.drawImage(image, 0, 0, null);
            g.dispose();
            return bufImg;
		} catch (Exception x) {
			return image;
		}
	}
	
	/**
	 * Static fields initialise in textual order, so each base image exists before the flipped
	 * copies below it are built.
	 */
	private static final Image sRackLeftImage = 
			new ImageIcon(MilRackThumbnail.class.getResource("RTI_MilRackLeft.PNG")).getImage();
	private static final Image sCPULayerImage = 
			new ImageIcon(MilRackThumbnail.class.getResource("RTI_MilRackCPULayer.PNG")).getImage();
	private static final Image sRackRightImage = 
			new ImageIcon(MilRackThumbnail.class.getResource("RTI_MilRackRight.PNG")).getImage();
	
	private static final Image sBlankLayerImage = 
			new ImageIcon(MilRackThumbnail.class.getResource("RTI_MilBlankLayer.PNG")).getImage();
	private static final Image sBlankLayerUpperRightImage = 
			flipImage(sBlankLayerImage, true, false);
	private static final Image sBlankLayerLowerLeftImage = 
			flipImage(sBlankLayerImage, false, true);
	private static final Image sBlankLayerLowerRightImage = 
			flipImage(sBlankLayerImage, true, true);
	
	private static final Image sDeviceNormalImage = 
			new ImageIcon(MilRackThumbnail.class.getResource("RTI_MilDeviceNormal.PNG")).getImage();
	private static final Image sDeviceNormalUpperRightImage = 
			flipImage(sDeviceNormalImage, true, false);
	private static final Image sDeviceNormalLowerLeftImage = 
			flipImage(sDeviceNormalImage, false, true);
	private static final Image sDeviceNormalLowerRightImage = 
			flipImage(sDeviceNormalImage, true, true);
	
	private static final Image sDeviceHighlightImage = 
			new ImageIcon(MilRackThumbnail.class.getResource("RTI_MilDeviceHighlight.PNG")).getImage();
	private static final Image sDeviceHighlightUpperRightImage = 
			flipImage(sDeviceHighlightImage, true, false);
	private static final Image sDeviceHighlightLowerLeftImage = 
			flipImage(sDeviceHighlightImage, false, true);
	private static final Image sDeviceHighlightLowerRightImage = 
			flipImage(sDeviceHighlightImage, true, true);
	
	/**
	 * The paint loops split this count in half around the CPU section.
	 */
	private static final int LAYER_SLOT_COUNT = 12;
	
	private Image mCPULayerImage;
	private boolean[] mLayerPresent;
	/**
	 * Slot number of the selected layer, or -1 when nothing is highlighted.
	 */
	private int mCurrentLayer = -1;

}
