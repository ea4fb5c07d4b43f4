/*
 * Selects the top-level node named targetName in the depth-area tree and scrolls to it, but only
 * when getViewMode() returns 1. If the selection is already a top node with a collator-equal name,
 * it is only scrolled into view. Otherwise findTopNode locates the node, the model's getPathToRoot
 * gives its path, and that path is selected and scrolled to.
 */
package hms.gui.explorer;

import hms.TreeNodeData;
import hms.model.data.Collation;

import javax.swing.tree.TreePath;

/**
 * This class defines a task to be executed that will select a top level node
 * in the explorer tree view, if the current selection isn't already the node.
 */
public class SelectTopNodeTask extends ExplorerTask {
  private String targetName;

  /**
   * Creates a new task that will select the named top level node in the
   * explorer tree view, if the current selection isn't already that node.
   *
   * @param targetName
   *            the target node name we want selected
   */
  public SelectTopNodeTask(String targetName) {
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

        // Only top nodes are compared. A selected descendant of the target does not count, so the
        // selection moves up to the top node itself.
        if (selNode.isTopNode()) {
          boolean foundNode = false;
          String name = ((TreeNodeData)
              selNode.getUserObject()).getItem().getName();

          if (Collation.getNameCollator().equals(name, targetName)) {
            foundNode = true;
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
      DepthAreaTreeNode selNode = getDepthAreaTree().findTopNode(targetName);
      // If no top node carries the name, nothing is selected or scrolled.
      if (selNode != null) {
        DepthAreaTreeModel treeModel = (DepthAreaTreeModel) getDepthAreaTree().getModel();
        TreePath treePath = new TreePath(treeModel.getPathToRoot(selNode));

        getDepthAreaTree().setSelectionPath(treePath);
        getDepthAreaTree().scrollPathToVisible(treePath);
      }
    }
  }
}
