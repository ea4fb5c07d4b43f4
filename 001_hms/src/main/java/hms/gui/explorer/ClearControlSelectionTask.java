/*
 * Clears the whole project-tree selection when the selected node is a control whose name matches
 * targetName under the name collator. An empty selection, a node of another type, a control with
 * another name, or any view mode other than 0 leaves the tree unchanged.
 */
package hms.gui.explorer;

import hms.ObjectType;
import hms.TreeNodeData;
import hms.model.data.Collation;

import javax.swing.tree.TreePath;

/**
 * This class defines a task to be executed that will clear a named control
 * node from tree selection if its selected.
 *
 */
public class ClearControlSelectionTask extends ExplorerTask {
  private String targetName;

  /**
   * Creates a new task that will clear the selected named control from the
   * selection list in the explorer tree view.
   *
   * @param targetName the control name we're looking to find
   */
  public ClearControlSelectionTask(String targetName) {
    super();

    this.targetName = targetName;
  }

  @Override
  public void run() {
    //
    // We only deal with project view mode...
    //
    if (getViewMode() != 0) {
      return;
    }

    TreePath selPath = getProjectTree().getSelectionPath();
    if (selPath != null) {
      // The last path component is the selected node. Its user object must be a TreeNodeData for
      // the type and name checks below to work.
      ProjectListTreeNode selNode = (ProjectListTreeNode)
          selPath.getLastPathComponent();
      TreeNodeData nodeData = (TreeNodeData)
          selNode.getUserObject();

      // Only CONTROL nodes are considered, so a node of another type that shares the name is never
      // cleared.
      if (nodeData.getType().equals(ObjectType.CONTROL)) {
        //
        // It's a control selected, confirm its the one we're looking for...
        //
        if (Collation.getNameCollator().equals(targetName,
            nodeData.getItem().getName())) {
          //
          // Clear the selection now...
          //
          getProjectTree().clearSelection();
        }
      }
    }
  }
}
