/*
 * Selects the leaf node named targetName in the depth-area tree and scrolls to it, acting only
 * when getViewMode() returns 1. The current selection is kept and just scrolled into view when it
 * is a leaf node, is a data leaf, and has an item name equal to targetName under the name
 * collator. Any other selection is replaced by the node findLeafNode returns, reached through a
 * path built from the model.
 */
package hms.gui.explorer;

import hms.TreeNodeData;
import hms.model.data.Collation;

import javax.swing.tree.TreePath;

/**
 * This class defines a task to be executed that will select a leaf node in
 * the explorer tree view, if the current selection isn't already the node.
 */
public class SelectLeafNodeTask extends ExplorerTask {
  private String targetName;

  /**
   * Creates a new task that will select the named leaf node in the explorer
   * tree view, if the current selection isn't already that node.
   *
   * @param targetName
   *            the target node name we want selected
   */
  public SelectLeafNodeTask(String targetName) {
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
        DepthAreaTreeNode selNode = (DepthAreaTreeNode)
            selPath.getLastPathComponent();

        if (selNode.isLeafNode()) {
          boolean foundNode = false;

          // Leaf nodes that are not data leaves never match, so selecting one always falls through
          // to the search below.
          if (selNode.isDataLeaf()) {
            String name = ((TreeNodeData)
                selNode.getUserObject()).getItem().getName();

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
      DepthAreaTreeNode selNode = getDepthAreaTree().findLeafNode(targetName);
      // When no leaf has the name, the tree is left unchanged.
      if (selNode != null) {
        DepthAreaTreeModel treeModel = (DepthAreaTreeModel) getDepthAreaTree().getModel();
        TreePath treePath = new TreePath(treeModel.getPathToRoot(selNode));

        getDepthAreaTree().setSelectionPath(treePath);
        getDepthAreaTree().scrollPathToVisible(treePath);
      }
    }
  }
}
