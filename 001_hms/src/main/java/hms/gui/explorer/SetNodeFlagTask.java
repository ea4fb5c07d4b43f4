/*
 * Sets the selected flag on a child node's TreeNodeData. It finds the parent node in the project
 * tree by name, walks that parent's direct children in order, and stops at the first child whose
 * item name matches childName under the name collator. It then stores the flag and repaints the
 * tree. The tree's own selection is never touched, and if no child matches nothing changes.
 */
package hms.gui.explorer;

import hms.TreeNodeData;
import hms.model.data.Collation;

/**
 * This class defines a task to be executed that will set the selection state
 * of a named child node under a parent node in the explorer tree view.
 */
public class SetNodeFlagTask extends ExplorerTask {
  private String parentName;
  private String childName;
  private boolean selected;

  /**
   * Creates a new task that will set the selection flag for a named child under
   * a parent node in the explorer tree view.
   *
   * @param parentName the name of the parent node
   * @param childName the name of the child node
   * @param selected the selection state flag for the targeted child name
   */
  public SetNodeFlagTask(String parentName, String childName,
      boolean selected) {
    super();

    this.parentName = parentName;
    this.childName = childName;
    this.selected = selected;
  }

  @Override
  public void run() {
    // The result of findNode is used without a null check, so parentName must name a node that
    // exists in the tree.
    ProjectListTreeNode parentNode = getProjectTree().findNode(parentName);
    ProjectListTreeNode selChild = null;
    TreeNodeData selChildData = null;

    for (int i = 0; i < parentNode.getChildCount(); i++) {
      ProjectListTreeNode aChild = (ProjectListTreeNode) parentNode.getChildAt(i);
      TreeNodeData aChildData = (TreeNodeData) aChild.getUserObject();

      if (Collation.getNameCollator().equals(aChildData.getItem().getName(),
          childName)) {
        aChildData.setSelected(this.selected);
        // Repainting lets the renderer draw the changed flag, since the model is not told that the
        // node changed.
        getProjectTree().repaint();
        break;
      }
    }
  }
}
