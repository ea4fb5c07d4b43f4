/*
 * Selects the subtree node named targetName in the depth-area tree and scrolls to it, doing
 * nothing unless getViewMode() returns 1. It first checks the current selection. If that node is
 * the root of a subtree with a matching name, or a child whose parent root has a matching name, it
 * is only scrolled into view and stays selected. Otherwise findSubtreeNode locates the node, the
 * model's getPathToRoot turns it into a TreePath, and that path is selected and scrolled to.
 */
package hms.gui.explorer;

import hms.TreeNodeData;
import hms.model.data.Collation;

import javax.swing.tree.TreePath;

/**
 * This class defines a task to be executed that will select a subtree node
 * in the explorer tree view, if the current selection isn't already the node.
 */
public class SelectSubtreeNodeTask extends ExplorerTask {
  /**
   * Compared with the name collator rather than String.equals, so any name the collator ranks
   * equal counts as a match.
   */
  private String targetName;

  /**
   * Creates a new task that will select the named subtree node in the
   * explorer tree view, if the current selection isn't already that node.
   *
   * @param targetName
   *            the target node name we want selected
   */
  public SelectSubtreeNodeTask(String targetName) {
    super();

    this.targetName = targetName;
  }

  @Override
  public void run() {
    if (getViewMode() == 1) {
      //
      // If we have the proper node selected, just make it visible and return...
      //
      TreePath selPath = getDepthAreaTree().getSelectionPath();
      if (selPath != null) {
        // Every node in this tree is cast to DepthAreaTreeNode, so the tree must hold only that
        // node type.
        DepthAreaTreeNode selNode = (DepthAreaTreeNode)selPath.getLastPathComponent();

        if (selNode.isSubtreeNode()) {
          boolean foundNode = false;

          if (selNode.isSubtreeRoot()) {
            //
            // It's the root node of the subtree that we've selected...
            //
            String name = ((TreeNodeData)selNode.getUserObject()).getItem().getName();

            if (Collation.getNameCollator().equals(name, targetName)) {
              foundNode = true;
            }
          } else if (selNode.isSubtreeChild()) {
            //
            // It's a child node of the subtree that we've selected...
            //
            String name = ((TreeNodeData)((DepthAreaTreeNode)
            selNode.getParent()).getUserObject()).getItem().getName();

            // A child matches through its parent's name, so a selected child of the target subtree
            // keeps the selection instead of being replaced by the subtree root.
            if (Collation.getNameCollator().equals(name, targetName)) {
              foundNode = true;
            }
          }

          if (foundNode) {
            getDepthAreaTree().scrollPathToVisible(selPath);
            return;
          }
        }
      }

      //
      // The selection isn't the one we're looking for, so we must try and find
      // it and set our selection to that node...
      //
      DepthAreaTreeNode selNode = getDepthAreaTree().findSubtreeNode(targetName);
      // If findSubtreeNode returns null, the old selection and scroll position are left as they
      // were.
      if (selNode != null) {
        DepthAreaTreeModel treeModel = (DepthAreaTreeModel)getDepthAreaTree().getModel();
        TreePath treePath = new TreePath(treeModel.getPathToRoot(selNode));

        getDepthAreaTree().setSelectionPath(treePath);
        getDepthAreaTree().scrollPathToVisible(treePath);
      }
    }
  }
}
