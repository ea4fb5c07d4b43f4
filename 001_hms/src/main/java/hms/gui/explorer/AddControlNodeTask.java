/*
 * Replaces a control entry in the project tree. Nodes found by findControlNode for firstName and
 * for secondName are removed, and a new CONTROL node named secondName is inserted under the
 * control category at its collator-ordered position. Clearing secondName as well keeps a repeated
 * add of the same name from producing a duplicate. If either removed node was selected, the new
 * node becomes the selection, and in view mode 0 it is also scrolled into view.
 */
package hms.gui.explorer;

import hms.Messages;
import hms.ObjectType;
import hms.TreeNodeData;
import hms.model.data.Collation;
import hms.model.project.NamedItem;

import javax.swing.tree.TreePath;

/**
 * This class defines a task that can be executed that will add a new control
 * node to the supplied centralized tree view of the HMS model.
 */
public class AddControlNodeTask extends ExplorerTask {
  private String firstName;
  private String secondName;

  /**
   * Creates a new task that will add a new control node to the HMS model
   * tree.
   *
   * @param firstName the name we want to remove from the tree
   * @param secondName our new name for the control node
   */
  public AddControlNodeTask(String firstName, String secondName) {
    this.firstName = firstName;
    this.secondName = secondName;
  }

  @Override
  public void run() {
    ProjectTreeModel hmsModelTreeMdl =
        (ProjectTreeModel) getProjectTree().getModel();
    // Looked up by its label from Messages. It must exist, because its child count is read below
    // without a null check.
    ProjectListTreeNode hmsControlNode;
    boolean selectControl = false;

    //
    // Find the control category node in the tree...
    //
    hmsControlNode = getProjectTree().findCategoryNode(Messages.getString("PE1_Control"));

    //
    // Now find the node to be removed and delete it...
    //
    ProjectListTreeNode controlChild = getProjectTree().findControlNode(
        this.firstName);
    // findControlNode returns null when no control has this name, in which case nothing is removed
    // and selectControl stays false.
    if (controlChild != null) {
      //
      // It is, now see if the current selection is the node we're getting
      // ready to remove...
      //
      TreePath removePath = new TreePath(
        hmsModelTreeMdl.getPathToRoot(controlChild));

      // The selection must be checked before the node is removed, while its path still reaches the
      // root.
      if (getProjectTree().isPathSelected(removePath)) {
        //
        // Remember to select the new control node...
        //
        selectControl = true;
      }

      //
      // Remove our old name...
      //
      hmsModelTreeMdl.removeNodeFromParent(controlChild);
    }

    controlChild = getProjectTree().findControlNode(
        this.secondName);
    // Handles the case where secondName already exists, for example when the task runs twice for
    // the same name, so the insert below does not create a second entry.
    if (controlChild != null) {
      //
      // It is, now see if the current selection is the node we're getting
      // ready to remove...
      //
      TreePath removePath = new TreePath(
        hmsModelTreeMdl.getPathToRoot(controlChild));

      if (getProjectTree().isPathSelected(removePath)) {
        //
        // Remember to select the new control node...
        //
        selectControl = true;
      }

      //
      // Remove our old name...
      //
      hmsModelTreeMdl.removeNodeFromParent(controlChild);
    }

    //
    // Time to add our new node...
    //

    //
    // Determine where to put our new control... (order by name)
    //
    int newChild = hmsControlNode.getChildCount();
    for (int i = 0; i < newChild; i++) {
      //
      // Compare it against this node to see where it goes...
      //
      TreeNodeData compareNodeData =
          (TreeNodeData)((ProjectListTreeNode)
          hmsControlNode.getChildAt(i)).getUserObject();

      // Strict less-than means an equal-ranked name goes after its collator twin.
      if (Collation.getNameCollator().compare(this.secondName,
          compareNodeData.getItem().getName()) < 0) {
        newChild = i;
        break;
      }
    }

    //
    // Now create the new child node...
    //
    NamedItem controlObject = new NamedItem();
    // The new node holds only a NamedItem with the name, typed as CONTROL.
    controlObject.setName(this.secondName);

    TreeNodeData nodeData = new TreeNodeData(ObjectType.CONTROL,
        controlObject);
    ProjectListTreeNode controlNode = new ProjectListTreeNode(nodeData);
    hmsModelTreeMdl.insertNodeInto(controlNode,
        hmsControlNode, newChild);

    //
    // OK, set the control node as the select node if the old name was selected
    //
    if (getViewMode() == 0) {
      TreePath controlNodePath = new TreePath(hmsModelTreeMdl.getPathToRoot(
        controlNode));

      if (selectControl) {
        getProjectTree().setSelectionPath(controlNodePath);
      }

      getProjectTree().scrollPathToVisible(controlNodePath);
    }
  }
}
