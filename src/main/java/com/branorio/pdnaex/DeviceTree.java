package com.branorio.pdnaex;

import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.HardwareDevice;
import com.branorio.pdnaex.hwmodel.HostPC;
import com.branorio.pdnaex.hwmodel.IOModule;
import com.branorio.pdnaex.hwmodel.RunnableBusDevice;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Tree view of devices
 */
@SuppressWarnings("serial")
public class DeviceTree extends JPanel {

    private JTree mTree;
    private DefaultTreeModel mTreeModel;
    private JPopupMenu mHostPcPopupMenu;
    private JPopupMenu mIomPopupMenu;
    private JPopupMenu mLayerPopupMenu;
    private DevicePopupMenuListener mPopupListener;
    
    public DeviceTree(HostPC hostPc) {
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(hostPc);
        mTreeModel = new DefaultTreeModel(rootNode);
        mTree = new JTree(mTreeModel);
        mTree.setCellRenderer(new DeviceTreeCellRenderer());
        mTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        mTree.setShowsRootHandles(false);
        mTree.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        // Add "will expand" listener to intercept attempts to collapse the root node
        mTree.addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillExpand(TreeExpansionEvent evt) throws ExpandVetoException {
                // Do nothing
            }
            @Override
            public void treeWillCollapse(TreeExpansionEvent evt) throws ExpandVetoException {
                // Don't allow the root node to be collapsed.
                if (evt.getPath().getPathCount() == 1) {
                    throw new ExpandVetoException(evt);
                }
            }
        });
        // Make the tree fill its container
        JScrollPane scrollPane = new JScrollPane(mTree);
        setLayout(new GridLayout(1, 0));
        add(scrollPane);
        // Mouse listener to handle popups
        mTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                // Swing reports the popup trigger on press on some platforms and on release on
                // others, so both events are checked.
                maybeShowPopup(evt);
            }
            @Override
            public void mouseReleased(MouseEvent evt) {
                maybeShowPopup(evt);
            }
            public void maybeShowPopup(MouseEvent evt) {
                if (!evt.isPopupTrigger()) {
                    return;
                }
                // Find which tree node we are over
                TreePath path = mTree.getPathForLocation(evt.getX(), evt.getY());
                // A click on empty space shows no menu and leaves the selection as it was.
                if (path == null) {
                    return;
                }
                // Select that node
                mTree.setSelectionPath(path);
                // Select the appropriate popup menu based on the type of the node.
                JPopupMenu popup = null;
                HardwareDevice device = getSelectedDevice();
                if (device instanceof HostPC) {
                    popup = mHostPcPopupMenu;
                } else if (device instanceof IOModule) {
                    popup = mIomPopupMenu;
                } else if (device instanceof DeviceLayer) {
                    popup = mLayerPopupMenu;
                }
                // No popup menu for this kind of device
                if (popup == null) {
                    // This also happens for a device type whose set...PopupMenuItems method has
                    // not been called yet.
                    return;
                }
                // If a listener is registered, notify it that we are about to show the popup
                if (mPopupListener != null) {
                    // The listener runs before show() so it can adjust the menu's actions for the
                    // selected device.
                    if (popup == mHostPcPopupMenu) {
                        mPopupListener.preHostPcPopup();
                    } else if (popup == mIomPopupMenu) {
                        mPopupListener.preIomPopup();
                    } else if (popup == mLayerPopupMenu) {
                        mPopupListener.preDeviceLayerPopup();
                    }
                }
                // Show the popup
                popup.show((Component) evt.getSource(), evt.getX(), evt.getY());
            }
        });
    }

    /**
     * Registers a selection listener that is notified when the user clicks a different node in the tree view
     * @param listener tree selection listener
     */
    public void addTreeSelectionListener(TreeSelectionListener listener) {
        mTree.addTreeSelectionListener(listener);
    }

    /**
     * @return the currently selected device
     */
    public HardwareDevice getSelectedDevice() {
        HardwareDevice device = null;
        // Single selection mode makes this the only selected node. It is null when nothing is
        // selected. Every node holds a HardwareDevice, as repopulate and the constructor build
        // them.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) mTree.getLastSelectedPathComponent();
        if (node != null) {
            device = (HardwareDevice) node.getUserObject();
        }
        return device;
    }

    /**
     * Selects the root node (the host PC)
     */
    public void selectRoot() {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) mTreeModel.getRoot();
        TreePath rootPath = new TreePath(rootNode);
        mTree.setSelectionPath(rootPath);
    }

    /**
     * Repopulates the tree from the host PC model. If the number of IOMs or device layers on an IOM has changed
     * since the last time this was called, the nodes in the tree view will also change.
     * <p>Afterwards, the root node (the host PC) will be selected.</p>
     */
    public void repopulate() {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) mTreeModel.getRoot();
        HostPC hostPc = (HostPC) rootNode.getUserObject();
        // removeAllChildren sends no model event. The nodeStructureChanged call below is what
        // makes the view rebuild the subtree.
        rootNode.removeAllChildren();
        for (IOModule iom : hostPc.getIOModules()) {
            DefaultMutableTreeNode iomNode = new DefaultMutableTreeNode(iom);
            rootNode.add(iomNode);
            for (DeviceLayer layer : iom.getDeviceLayers()) {
                iomNode.add(new DefaultMutableTreeNode(layer));
            }
        }
        mTreeModel.nodeStructureChanged(rootNode);
        // Select the root node.
        selectRoot();
    }

    /**
     * A null action becomes a separator; for example (a, null, b) gives a, separator, b. An empty
     * list still yields a non-null menu, which is then shown.
     */
    private JPopupMenu makePopupMenu(Action... actions) {
        JPopupMenu menu = new JPopupMenu();
        for (Action action : actions) {
            if (action == null) {
                menu.addSeparator();
            } else {
                menu.add(action);
            }
        }
        return menu;
    }

    /**
     * This replaces any menu set earlier. The menu is built once and reused for every node of this
     * type.
     */
    public void setHostPcPopupMenuItems(Action... actions) {
        mHostPcPopupMenu = makePopupMenu(actions);
    }

    public void setIomPopupMenuItems(Action... actions) {
        mIomPopupMenu = makePopupMenu(actions);
    }

    public void setLayerPopupMenuItems(Action... actions) {
        mLayerPopupMenu = makePopupMenu(actions);
    }
    
    /**
     * <p>Registers a single listener that is notified just before the host PC, an IO module,
     * or a device layer's popup menu is shown, so that the menu's contents can be adjusted
     * for the selected device.</p>
     * <p>There can be at most one listener registered via this method, calling it with <code>null</code>
     * will clear the listener.</p>
     */
    void setDevicePopupMenuListener(DevicePopupMenuListener listener) {
        mPopupListener = listener;
    }
    
    /**
     * Exactly one of these is called just before the matching popup is shown, with the clicked
     * node already selected.
     */
    interface DevicePopupMenuListener {
        void preHostPcPopup();
        void preIomPopup();
        void preDeviceLayerPopup();
    }
    
    private static class DeviceTreeCellRenderer extends DefaultTreeCellRenderer {
        
        private static final Color RUNNING_BUS_COLOR = new Color(0, 127, 0);

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            // The super call resets text, colours and icon for this cell. That matters because one
            // renderer instance paints every cell.
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            HardwareDevice device = (HardwareDevice) ((DefaultMutableTreeNode) value).getUserObject();
            setIcon(device.getTreeIcon());
            // A missing device is red even when its bus is running. Other devices keep the
            // foreground that super chose.
            if (device.isMissing()) {
                setForeground(Color.RED);
            } else if (device instanceof RunnableBusDevice && ((RunnableBusDevice)device).isBusRunning()) {
                setForeground(RUNNING_BUS_COLOR);
            }
            // Bold the font if the device is modified
            Font font = getFont();
            // The shared renderer keeps the font from the previous cell, so the font must be
            // switched back to plain as well as to bold. The comparison avoids building a Font
            // when the style already matches.
            if (font.isBold() != device.isModified()) {
                setFont(
                    new Font(
                        font.getName(),
                        device.isModified() ? Font.BOLD : Font.PLAIN,
                        font.getSize()));
            }
            return this;
        }
        
    }    
}
