/*
 * Draws a device picture from one base image chosen by device type, with optional small stamp
 * images overlaid at a bottom corner or the top center. Each type constant carries its image,
 * taken from static fields loaded from class resources, and each stamp constant also carries its
 * position. The icon's size is always the base image's size. paintIcon draws the base first, then
 * each stamp in list order inside a clipped copy of the graphics context.
 */
package com.branorio.pdnaex;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icon class for devices.
 */
public class DeviceIcon implements Icon {
    /**
     * Enumeration describing device type.
     */
    public enum DeviceType {
        /**
         * Each constant reads its image from the outer class's static fields when the enum is
         * initialized.
         */
        HOSTPC          (sHostPcIcon),
        UEINET          (sUeiNetCubeIcon),
        CUBE            (sCubeIcon),
        MILCUBE         (sMilCubeIcon),
        HALFRACK        (sHalfRackIcon),
        RACK            (sRackIcon),
        MILRACK         (sMilrackIcon),
        FLATRACK        (sFlatrackIcon),
        CUBE_LAYER      (sCubeLayerIcon),
        RACK_LAYER      (sRackLayerIcon);

        private final ImageIcon mIcon;

        private DeviceType(ImageIcon icon) {
            mIcon = icon;
        }

        ImageIcon getIcon() {
            return mIcon;
        }
    }
    
    /**
     * Enumeration describing position to place stamp.
     */
    private enum StampPos {
        /**
         * Used only by paintIcon to pick offsets; callers choose a stamp and its position comes
         * with it.
         */
        TOP_CENTER,
        BOTTOM_LEFT,
        BOTTOM_RIGHT;
    }
    
    /**
     * Enumeration describing available stamps for icon.
     */    
    public enum IconStamp {
        /**
         * READ_ONLY and RESTRICTED share the bottom left, so if both are given, the later one in
         * the list is drawn over the earlier.
         */
        READ_ONLY   (sReadOnlyStamp,    StampPos.BOTTOM_LEFT),
        RESTRICTED  (sRestrictedStamp,  StampPos.BOTTOM_LEFT),
        DEFECTIVE   (sDefectiveStamp,   StampPos.TOP_CENTER),
        UEIPAC      (sUeipacStamp,      StampPos.BOTTOM_RIGHT);
        
        private final ImageIcon mIcon;
        private final StampPos  mPosition;
        
        private IconStamp(ImageIcon icon, StampPos position) {
            mIcon = icon;
            mPosition = position;
        }
        
        ImageIcon getIcon() {
            return mIcon;
        }
        
        StampPos getPosition() {
            return mPosition;
        }
    }
    
    /**
     * Loaded once with the class from resources beside it; every DeviceIcon shares these image
     * instances.
     */
    private static ImageIcon sHostPcIcon        = new ImageIcon(DeviceIcon.class.getResource("TRI_HostPc.PNG"));
    private static ImageIcon sUeiNetCubeIcon    = new ImageIcon(DeviceIcon.class.getResource("TRI_UEINet.PNG"));
    private static ImageIcon sCubeIcon          = new ImageIcon(DeviceIcon.class.getResource("TRI_Cube.PNG"));
    private static ImageIcon sCubeLayerIcon     = new ImageIcon(DeviceIcon.class.getResource("TRI_CubeLayer.PNG"));
    private static ImageIcon sMilCubeIcon       = new ImageIcon(DeviceIcon.class.getResource("TRI_MilCube.PNG"));
    private static ImageIcon sFlatrackIcon      = new ImageIcon(DeviceIcon.class.getResource("TRI_Flatrack.PNG"));
    private static ImageIcon sMilrackIcon       = new ImageIcon(DeviceIcon.class.getResource("TRI_MilRack.PNG"));
    private static ImageIcon sHalfRackIcon      = new ImageIcon(DeviceIcon.class.getResource("TRI_DNR6.PNG"));
    private static ImageIcon sRackIcon          = new ImageIcon(DeviceIcon.class.getResource("TRI_Rack.PNG"));
    private static ImageIcon sRackLayerIcon     = new ImageIcon(DeviceIcon.class.getResource("TRI_RackLayer.PNG"));
    
    private static ImageIcon sDefectiveStamp    = new ImageIcon(DeviceIcon.class.getResource("TRS_Defective.PNG"));
    private static ImageIcon sReadOnlyStamp     = new ImageIcon(DeviceIcon.class.getResource("TRS_ReadOnly.PNG"));
    private static ImageIcon sRestrictedStamp   = new ImageIcon(DeviceIcon.class.getResource("TRS_Restricted.PNG"));
    private static ImageIcon sUeipacStamp       = new ImageIcon(DeviceIcon.class.getResource("TRS_Ueipac.PNG"));
    
    private final DeviceType mDevType;
    private final List<IconStamp> mStamps;
    /**
     * Create device icon.
     * 
     * @param t device type
     * @param stamps optional stamps to put on icon
     */
    public DeviceIcon(DeviceType t, List<IconStamp> stamps) {
        if (t == null) {
            throw new IllegalArgumentException("Device type is null");
        }
        
        mDevType = t;
        
        if (stamps != null) {
            // A copy, so later changes to the caller's list do not alter the stamps; null means no
            // stamps, via an immutable empty list.
            mStamps = new ArrayList<IconStamp>(stamps);
        } else {
            mStamps = Collections.emptyList();
        }
    }
    
    /**
     * Stamps never change the size: width and height come from the base image alone.
     */
    public int getIconWidth() {
        return mDevType.getIcon().getIconWidth();
    }

    public int getIconHeight() {
        return mDevType.getIcon().getIconHeight();
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        // create moves the origin to (x, y) and clips to the base image bounds, so stamp offsets
        // are relative to 0,0 and any part reaching outside is cut off.
        Graphics scratch = g.create(x, y, getIconWidth(), getIconHeight());
        scratch.drawImage(mDevType.getIcon().getImage(), 0, 0, c);
        
        for (IconStamp s : mStamps) {
            // Offsets start at 0,0; e.g. on a 32×32 base an 8×8 stamp lands at (0,24) bottom left,
            // (24,24) bottom right and (12,0) top center.
            int itemX = 0, itemY = 0;
            switch (s.getPosition()) {
            case BOTTOM_LEFT:
                itemY = getIconHeight() - s.getIcon().getIconHeight();
                break;
                
            case BOTTOM_RIGHT:
                itemX = getIconWidth() - s.getIcon().getIconWidth();
                itemY = getIconHeight() - s.getIcon().getIconHeight();
                break;
                
            case TOP_CENTER:
                itemX = (getIconWidth() - s.getIcon().getIconWidth()) / 2;
                break;
            }
            
            scratch.drawImage(s.getIcon().getImage(), itemX, itemY, c);            
        }
        
        // Disposing only the copy leaves the caller's Graphics origin and clip as they were.
        scratch.dispose();
    }
}
