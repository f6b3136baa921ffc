package com.branorio.pdnaex.hwpanel.milstd1553;

import com.branorio.pdnaex.hwmodel.milstd1553.MS1553_RtSaPair;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Tree panel with three levels under a hidden root: one "All" node, RT nodes in ascending RT
 * order, and SA nodes in ascending SA order under each RT. The two maps give direct access to RT
 * and SA nodes without walking the tree.
 */
public class MS1553_RtSaTreeControl extends JPanel {
    
    // Our JTree and related variables.
    private JTree mTree;
    private DefaultMutableTreeNode mRootNode;
    private DefaultTreeModel mTreeModel;

    // Lookup maps from RT numbers and RT/SA pairs to their tree nodes.
    private Map<Integer, DefaultMutableTreeNode> mRtNodes;
    private Map<MS1553_RtSaPair, DefaultMutableTreeNode> mRtSaNodes;
    
    
    public MS1553_RtSaTreeControl() {
        mRtNodes = new HashMap<Integer, DefaultMutableTreeNode>();
        mRtSaNodes = new HashMap<MS1553_RtSaPair, DefaultMutableTreeNode>();
        
        // Our nodes' objects will be instances of RtSaNodeInfo class.
        mRootNode = new DefaultMutableTreeNode();
        mTreeModel = new DefaultTreeModel(mRootNode);
        mTree = new JTree(mTreeModel);
        // With the root hidden, the "All" node is the top visible row. That is why addRtSa expands
        // row 0.
        mTree.setRootVisible(false);
        mTree.setShowsRootHandles(true);
        mTree.setExpandsSelectedPaths(true);
        mTree.getSelectionModel().setSelectionMode
            (TreeSelectionModel.SINGLE_TREE_SELECTION);
        
        // We don't want the default open/closed/leaf icons.
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        renderer.setClosedIcon(null);
        renderer.setOpenIcon(null);
        renderer.setLeafIcon(null);
        mTree.setCellRenderer(renderer);

        JScrollPane treeScrollPane = new JScrollPane(mTree);
        
        setLayout(new BorderLayout());
        add(treeScrollPane, BorderLayout.CENTER);
    }
    
    public void addTreeSelectionListener(TreeSelectionListener treeSelectionListener) {
        mTree.addTreeSelectionListener(treeSelectionListener);
    }
    
    public void addRtSa(MS1553_RtSaPair rtSaPair) {
        // Adding a pair that is already present changes nothing.
        if (mRtSaNodes.get(rtSaPair) != null) {
            return;         // Sanity check.
        }
        
        int rt = rtSaPair.getRT();
        int sa = rtSaPair.getSA();
        boolean justAddedRootNode = false;

        // First, try to locate the RT node.
        DefaultMutableTreeNode rtNode = mRtNodes.get(rt);
        if (rtNode == null) {
            // Here, the node hasn't been added yet. If our root node doesn't have any subnodes,
            // be sure to add the "All" node, and then the one for this RT.
            if (mRootNode.getChildCount() == 0) {
                // The "All" node exists only while at least one pair is present, and it is always
                // the root's only child.
                DefaultMutableTreeNode allNode = new DefaultMutableTreeNode(new RtSaNodeInfo());
                mTreeModel.insertNodeInto(allNode, mRootNode, 0);
                justAddedRootNode = true;
            }
            DefaultMutableTreeNode allNode = (DefaultMutableTreeNode) mRootNode.getFirstChild();

            rtNode = new DefaultMutableTreeNode(new RtSaNodeInfo(rt));
            mRtNodes.put(rt, rtNode);
            int childCount = allNode.getChildCount();
            if (childCount == 0) {
                // Here, there are no child RT nodes yet, so we can just add this one.
                mTreeModel.insertNodeInto(rtNode, allNode, 0);
            } else {
                // We have other RTs, where this one's number probably falls in between them.
                RtSaNodeInfo lastRtNodeInfo = 
                    (RtSaNodeInfo)((DefaultMutableTreeNode)
                    allNode.getLastChild()).getUserObject();
                // The RT is not yet in mRtNodes, so an equal last RT cannot occur here. The last
                // RT is therefore greater, and the loop always finds a slot.
                if (lastRtNodeInfo.getRT() >= rt) {
                    // The new RT node does not go last, so find its place in ascending
                    // RT order with a linear search:
                    for (int i = 0; i < childCount; i++) {
                        RtSaNodeInfo childRtNodeInfo =
                            (RtSaNodeInfo)((DefaultMutableTreeNode)
                            allNode.getChildAt(i)).getUserObject();
                        // Insert before the first larger RT. For example, with RTs 02, 05, 09,
                        // adding 07 goes at index 2.
                        if (childRtNodeInfo.getRT() > rt) {
                            mTreeModel.insertNodeInto(rtNode, allNode, i);
                            break;
                        }
                    }
                } else {
                    // Here, assume that the new node should go right at the very end of the
                    // list:
                    mTreeModel.insertNodeInto(rtNode, allNode, childCount);
                }
            }
        } 
        
        // Now, add the RT/SA node.
        DefaultMutableTreeNode rtSaNode = new DefaultMutableTreeNode(new RtSaNodeInfo(rt, sa));
        mRtSaNodes.put(rtSaPair, rtSaNode);
        int childCount = rtNode.getChildCount();
        if (childCount == 0) {
            // The RT node has no children, so we simple add the SA node under the RT.
            mTreeModel.insertNodeInto(rtSaNode, rtNode, 0);
        } else {
            // The RT does have children, so let's see where the new SA node should
            // be inserted, using a linear search which assumes that the SA nodes will be
            // inserted in approximate ascending SA order:
            RtSaNodeInfo lastRtSaNodeInfo = 
                (RtSaNodeInfo)((DefaultMutableTreeNode)
                rtNode.getLastChild()).getUserObject();
            // For example, with SAs 01, 03, 07, adding 05 is inserted at index 2, before 07.
            // Adding 09 takes the append branch instead.
            if (lastRtSaNodeInfo.getSA() >= sa) {
                // The SA node seems to be inserted out of order in the list.
                for (int i = 0; i < childCount; i++) {
                    RtSaNodeInfo childRtSaNodeInfo =
                        (RtSaNodeInfo)((DefaultMutableTreeNode)
                        rtNode.getChildAt(i)).getUserObject();
                    if (childRtSaNodeInfo.getSA() > sa) {
                        // We found where the node should be inserted.
                        mTreeModel.insertNodeInto(rtSaNode, rtNode, i);
                        break;
                    }
                }
            } else {
                // The new SA node will be appended to the list of existing SAs.
                mTreeModel.insertNodeInto(rtSaNode, rtNode, childCount);
            }
        }

        // The structure-changed event makes the tree pick up the new "All" node under the empty
        // hidden root. Row 0 is then expanded so its RT children show.
        if (justAddedRootNode) {
            mTreeModel.nodeStructureChanged(mRootNode);
            mTree.expandRow(0);
        }

    }
    
    /**
     * Removes the SA node, then its RT node if it has no SAs left, then the "All" node if no RTs
     * remain. An unknown pair is ignored.
     */
    public void removeRtSa(MS1553_RtSaPair rtSaPair) {
        DefaultMutableTreeNode rtSaNode = mRtSaNodes.get(rtSaPair);
        if (rtSaNode == null) {
            return;     // Sanity check.
        }
        
        DefaultMutableTreeNode rtNode = (DefaultMutableTreeNode) rtSaNode.getParent();
        mTreeModel.removeNodeFromParent(rtSaNode);
        mRtSaNodes.remove(rtSaPair);
        if ( rtNode.getChildCount() == 0 ) {
            mTreeModel.removeNodeFromParent(rtNode);
            mRtNodes.remove(rtSaPair.getRT());
        }
        
        // The "All" node must exist here, because the removed SA node hung below it.
        DefaultMutableTreeNode allNode = (DefaultMutableTreeNode) mRootNode.getFirstChild();
        if (allNode.getChildCount() == 0) {
            mTreeModel.removeNodeFromParent(allNode);
            mTreeModel.nodeStructureChanged(mRootNode);
        }
    }
        
    /**
     * Also removes the "All" node, so isEmpty() returns true afterwards.
     */
    public void clear() {
        mRootNode.removeAllChildren();
        mRtNodes.clear();
        mRtSaNodes.clear();
        mTreeModel.nodeStructureChanged(mRootNode);
    }
    
    /**
     * Root children are only ever the "All" node, so this is true exactly when no pair has been
     * added.
     */
    public boolean isEmpty() {
        return mRootNode.getChildCount() == 0;
    }
    
    /**
     * Returns null when nothing is selected. For the "All" node, the info answers isAllNode() with
     * true.
     */
    public RtSaNodeInfo getSelectedNodeInfo() {
        DefaultMutableTreeNode clickedNode = (DefaultMutableTreeNode)
            mTree.getLastSelectedPathComponent();
        RtSaNodeInfo rtSaNodeInfo = null;
        if (clickedNode != null) {
            rtSaNodeInfo = (RtSaNodeInfo) clickedNode.getUserObject();
        }
        return rtSaNodeInfo;
    }
    
    /**
     * Returns false for null, or when the matching node is not in the tree. Otherwise selects it
     * and scrolls it into view.
     */
    public boolean selectNode(RtSaNodeInfo rtSaNodeInfo) {
        if (rtSaNodeInfo == null) {
            return false;
        } else {
            DefaultMutableTreeNode node = null;
            if (rtSaNodeInfo.isAllNode()) {
                try {
                    // With no "All" node present, the root has no children, and getFirstChild
                    // throws.
                    node = (DefaultMutableTreeNode) mRootNode.getFirstChild();
                } catch (NoSuchElementException ex) {
                    return false;
                }
            } else if (rtSaNodeInfo.isSaNode()) {
                node = mRtSaNodes.get(MS1553_RtSaPair.valueOf(rtSaNodeInfo.getRT(), rtSaNodeInfo.getSA()));
            } else {
                node = mRtNodes.get(rtSaNodeInfo.getRT());
            }
            if (node == null) {
                return false;
            }
            // Because setExpandsSelectedPaths is on, selecting the path also expands its
            // ancestors.
            TreePath treePath = new TreePath(node.getPath());
            mTree.setSelectionPath(treePath);
            mTree.scrollPathToVisible(treePath);            
            return true;
        }
    }
    
    /**
     * Object used for node objects, holding the RT/SA information for the node
     * and the string displayed for it.  Note that the user object
     * of the base node is null.
     */
    public static final class RtSaNodeInfo {

        private final int        mRT;
        private final int        mSA;

        /** The string displayed in the node. */
        private final String     mDisplayString;

        /**
         * Constructor for the "All" node.
         */
        public RtSaNodeInfo() {
            // -1 marks a missing RT or SA. The getters and the isXxxNode tests depend on this
            // marker.
            mRT = -1;
            mSA = -1;
            mDisplayString = "All";
        }

        /**
         * Constructor for an RT node.
         */
        public RtSaNodeInfo(int rt) {
            mRT = rt;
            mSA = -1;
            // For example, rt 5 displays as "RT 05".
            mDisplayString = String.format("RT %02d", rt);
        }

        /**
         * Constructor for a SA node.
         */
        public RtSaNodeInfo(int rt, int sa) {
            mRT = rt;
            mSA = sa;
            mDisplayString = String.format("SA %02d", sa);
        }

        /**
         * Throws for the "All" node, which has no RT.
         */
        public int getRT() {
            if (mRT == -1) {
                throw new IllegalStateException("This is the \"All\" node object, with no RT value");
            }
            return mRT;
        }

        /**
         * Throws for RT nodes and the "All" node, since only SA nodes carry an SA.
         */
        public int getSA() {
            if (mSA == -1) {
                throw new IllegalStateException("This is an RT node object, with no SA value");
            }
            return mSA;
        }
        
        /**
         * The "All" node also has SA -1, so it is not an SA node. Test isAllNode() first when
         * telling node kinds apart.
         */
        public boolean isSaNode() {
            return mSA != -1;
        }
        
        public boolean isAllNode() {
            return mRT == -1;
        }

        @Override
        public String toString() {
            return mDisplayString;
        }
    }

}
