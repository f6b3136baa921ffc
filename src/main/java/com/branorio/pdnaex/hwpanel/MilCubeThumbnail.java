/*
 * Builds a vertical thumbnail of a cube enclosure: a top cap, one image per layer slot, then a
 * bottom cap. The constructor records which layer numbers the module has, settles how many slots
 * to draw, and sizes the panel by summing the heights that paintComponent will later stack.
 * getLayerImage picks each slot's image by presence, selection and slot position. flipImage builds
 * the mirrored variants once, when the class loads. Modules of any other enclosure type are
 * rejected with IllegalArgumentException.
 */
package com.branorio.pdnaex.hwpanel;

import com.branorio.daqlib.IomEnclosureType;
import com.branorio.daqlib.IomModelInfo;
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

public class MilCubeThumbnail extends JPanel {

	public MilCubeThumbnail(IOModule module, int selectedLayer) {
		
		IomModelInfo modelInfo = module.getModelInfo();
		
		if (modelInfo.getEnclosureType() != IomEnclosureType.MILCUBE) {
			throw new IllegalArgumentException("Bad cube model");
		}
		
		// figure out which layers are present
		this.mLayerPresent = new boolean[20];
		int maxLayer = -1;
		// Layer numbers index the array directly, so each must fall in 0..19; maxLayer stays -1
		// when the module has no layers.
		for (DeviceLayer layer : module.getDeviceLayers()) {
			int lno = layer.getLayerNumber();
			this.mLayerPresent[lno] = true;
			if (lno > maxLayer) {
				maxLayer = lno;
			}
		}
		this.mCurrentLayer = selectedLayer;
		// Draws the model's slot count or up to the highest layer found, whichever is larger; e.g.
		// a model with 4 slots and layers 0 and 6 draws 7 slots.
		this.mLayerSlotCount = Math.max(modelInfo.getLayerSlotCount(),(maxLayer+1));
		this.setOpaque(false);
		
		// compute thumbnail size
		int width = sBlankLayerImage.getWidth(this);
		// Width is taken from the blank layer image only, so any wider cap or device image is
		// clipped to it.
		int nPresent = 0;
		int nCurrent = 0;
		int nAbsent = 0;
		for (int ilayer = 0; ilayer < this.mLayerSlotCount; ilayer++) {
			// The selected layer counts as highlighted even when the module has no layer there, as
			// in paintComponent, which keeps the computed height equal to the drawn stack.
			if (this.mLayerPresent[ilayer] || ilayer == this.mCurrentLayer) {
				if (ilayer == this.mCurrentLayer) {
					nCurrent++;
				} else {
					nPresent++;
				}
			} else {
				nAbsent++;
			}
		}
		int height = (sMilCubeTopImage.getHeight(this) + sMilCubeBottomImage.getHeight(this));
		height += (nPresent * sDeviceNormalImage.getHeight(this));
		height += (nCurrent * sDeviceHighlightImage.getHeight(this));
		height += (nAbsent * sBlankLayerImage.getHeight(this));
		this.setPreferredSize(new Dimension(width, height));
		this.setMinimumSize(new Dimension(width, height));
	}
		
	@Override
	protected void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		int x = 0;
		int y = 0;
		graphics.drawImage(sMilCubeTopImage, x, y, this);
		y += sMilCubeTopImage.getHeight(this);
		// Each slot advances y by the height of the image actually drawn, matching the sum made in
		// the constructor.
		for (int ilayer = 0; ilayer < this.mLayerSlotCount; ilayer++) {
			Image layerImage = getLayerImage(ilayer, ilayer==this.mCurrentLayer, this.mLayerPresent[ilayer]);
			graphics.drawImage(layerImage, x, y, this);
			y += layerImage.getHeight(this);
		}
		graphics.drawImage(sMilCubeBottomImage, x, y, this);
	}

	/**
	 * Slot number modulo 4 cycles through four orientations: original, vertically flipped,
	 * horizontally flipped, both flipped. E.g. slot 5 gives remainder 1, so a present, unselected
	 * device there draws the vertically flipped normal image. The selected slot takes the
	 * highlight set even when absent. Negative slot numbers give negative remainders and fall
	 * through to the plain blank image.
	 */
	private static Image getLayerImage(int slotNumber, boolean isCurrentLayer, boolean isPresent) {
		if (isPresent && !isCurrentLayer) {
			if ((slotNumber % 4) == 0) {
				return sDeviceNormalImage;
			} else if ((slotNumber % 4) == 1) {
				return sDeviceNormalLowerLeftImage;
			} else if ((slotNumber % 4) == 2) {
				return sDeviceNormalUpperRightImage;
			} else if ((slotNumber % 4) == 3) {
				return sDeviceNormalLowerRightImage;
			}
		}
		if (isCurrentLayer) {
			if ((slotNumber % 4) == 0) {
				return sDeviceHighlightImage;
			} else if ((slotNumber % 4) == 1) {
				return sDeviceHighlightLowerLeftImage;
			} else if ((slotNumber % 4) == 2) {
				return sDeviceHighlightUpperRightImage;
			} else if ((slotNumber % 4) == 3) {
				return sDeviceHighlightLowerRightImage;
			}
		}
		if ((slotNumber % 4) == 0) {
			return sBlankLayerImage;
		} else if ((slotNumber % 4) == 1) {
			return sBlankLayerLowerLeftImage;
		} else if ((slotNumber % 4) == 2) {
			return sBlankLayerUpperRightImage;
		} else if ((slotNumber % 4) == 3) {
			return sBlankLayerLowerRightImage;
		}
		return sBlankLayerImage;
	}
	
	/**
	 * Mirrors into a new ARGB buffer: the scale by -1 applies first and the translate second, so
	 * pixel x maps to w - x and stays inside the buffer. If the size is unknown (-1) or drawing
	 * fails, the exception is caught and the unflipped image is returned.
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
	 * Static fields initialise in textual order, so each base image is loaded before the flipped
	 * variants declared below it are built from it.
	 */
	private static final Image sMilCubeTopImage = 
			new ImageIcon(MilCubeThumbnail.class.getResource("CTI_MilCubeTop.PNG")).getImage();
	private static final Image sMilCubeBottomImage = 
			new ImageIcon(MilCubeThumbnail.class.getResource("CTI_MilCubeBottom.PNG")).getImage();
	
	private static final Image sBlankLayerImage = 
			new ImageIcon(MilRackThumbnail.class.getResource("CTI_MilCubeBlankLayer.PNG")).getImage();
	private static final Image sBlankLayerUpperRightImage = 
			flipImage(sBlankLayerImage, true, false);
	private static final Image sBlankLayerLowerLeftImage = 
			flipImage(sBlankLayerImage, false, true);
	private static final Image sBlankLayerLowerRightImage = 
			flipImage(sBlankLayerImage, true, true);
	
	private static final Image sDeviceNormalImage = 
			new ImageIcon(MilRackThumbnail.class.getResource("CTI_MilCubeDeviceNormal.PNG")).getImage();
	private static final Image sDeviceNormalUpperRightImage = 
			flipImage(sDeviceNormalImage, true, false);
	private static final Image sDeviceNormalLowerLeftImage = 
			flipImage(sDeviceNormalImage, false, true);
	private static final Image sDeviceNormalLowerRightImage = 
			flipImage(sDeviceNormalImage, true, true);
	
	private static final Image sDeviceHighlightImage = 
			new ImageIcon(MilRackThumbnail.class.getResource("CTI_MilCubeDeviceHighlight.PNG")).getImage();
	private static final Image sDeviceHighlightUpperRightImage = 
			flipImage(sDeviceHighlightImage, true, false);
	private static final Image sDeviceHighlightLowerLeftImage = 
			flipImage(sDeviceHighlightImage, false, true);
	private static final Image sDeviceHighlightLowerRightImage = 
			flipImage(sDeviceHighlightImage, true, true);
	
	/**
	 * Indexed by layer number; true where the module has a layer.
	 */
	private boolean[] mLayerPresent;
	private int mLayerSlotCount;
	/**
	 * Layer number to highlight; it need not be present in the module.
	 */
	private int mCurrentLayer;
}
