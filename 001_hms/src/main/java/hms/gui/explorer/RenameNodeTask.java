package hms.gui.explorer;

import hms.TreeNodeData;
import hms.model.data.Collation;

/**
 * A task to change the name of a child node contained in the view
 */

public class RenameNodeTask extends ExplorerTask {
  private String parentName;
  private String childName;
  private String newName;

  public RenameNodeTask(String parentName, String childName, String newName) {
    this.parentName = parentName;
    this.childName = childName;
    this.newName = newName;
  }

  @Override
  public void run() {
    ProjectListTreeNode child = null;
    TreeNodeData nodeData = null;

    ProjectListTreeNode parentNode = getProjectTree().findNode(parentName);
    for (int i = 0; i < parentNode.getChildCount(); i++) {
      ProjectListTreeNode childNode = (ProjectListTreeNode) parentNode.getChildAt(i);
      TreeNodeData userObject = (TreeNodeData) childNode.getUserObject();

      if (Collation.getNameCollator().equals(userObject.getItem().getName(),
          childName)) {
        child = childNode;
        nodeData = userObject;
        break;
      }
    }

    if (child != null && nodeData != null) {
      TreeNodeData newNodeData = new TreeNodeData(nodeData);
      newNodeData.getItem().setName(newName);

      child.setUserObject(newNodeData);

      ProjectTree tree = getProjectTree();

      ((ProjectTreeModel)tree.getModel()).nodeChanged(child);
      tree.revalidate();
      tree.repaint();
    }
  }
}
