/*
 * Replaces a basin entry in the project tree. Any node found by firstName and any found by
 * secondName are removed, and then a fresh BASIN node named secondName is inserted under the basin
 * category in collator order. Removing secondName first means that adding a name already present
 * does not leave two nodes with that name. If either removed node was selected, the new node takes
 * the selection, but only in view mode 0, where it is also scrolled into view.
 */
package hms.gui.explorer;

import hms.Messages;
import hms.ObjectType;
import hms.TreeNodeData;
import hms.model.data.Collation;
import hms.model.project.NamedItem;

import javax.swing.tree.TreePath;

/**
 * This class defines a task that can be executed that will add a new basin
 * node to the supplied centralized tree view of the HMS model.
 */
public class AddBasinNodeTask extends ExplorerTask {
  private String firstName;
  private String secondName;

  /**
   * Creates a new task that will add a new basin node to the HMS model
   * tree.
   *
   * @param firstName the name we want to remove from the tree
   * @param secondName our new name for the basin node
   */
  public AddBasinNodeTask(String firstName, String secondName) {
    this.firstName = firstName;
    this.secondName = secondName;
  }

  @Override
  public void run() {
    ProjectTreeModel hmsModelTreeMdl =
        (ProjectTreeModel) getProjectTree().getModel();
    // The basin category is found by its label from Messages and must exist, because its child
    // count is read later without a null check.
    ProjectListTreeNode hmsBasinNode;
    boolean selectBasin = false;

    //
    // Find the basin category node in the tree...
    //
    hmsBasinNode = getProjectTree().findCategoryNode(Messages.getString("PE1_Basin"));

    //
    // Now find the node to be removed and delete it...
    //
    ProjectListTreeNode basinChild = getProjectTree().findNode(this.firstName);
    if (basinChild != null) {
      //
      // It is, now see if the current selection is the node we're getting
      // ready to remove...
      //
      TreePath removePath = new TreePath(
        hmsModelTreeMdl.getPathToRoot(basinChild));

      // The selection is tested before removeNodeFromParent, while the node still has a path to
      // the root.
      if (getProjectTree().isPathSelected(removePath)) {
        //
        // Remember to select the new basin node...
        //
        selectBasin = true;
      }

      //
      // Remove our old name...
      //

      hmsModelTreeMdl.removeNodeFromParent(basinChild);
    }

    basinChild = getProjectTree().findNode(this.secondName);
    if (basinChild != null) {
      //
      // It is, now see if the current selection is the node we're getting
      // ready to remove...
      //
      TreePath removePath = new TreePath(
        hmsModelTreeMdl.getPathToRoot(basinChild));

      if (getProjectTree().isPathSelected(removePath)) {
        selectBasin = true;
      }

      //
      // Remove our old name...
      //
      hmsModelTreeMdl.removeNodeFromParent(basinChild);
    }

    //
    // Time to add our new node...
    //

    //
    // Determine where to put our new basin... (order by name)
    //
    int newChild = hmsBasinNode.getChildCount();
    for (int i = 0; i < newChild; i++) {
      //
      // Compare it against this node to see where it goes...
      //
      TreeNodeData compareNodeData =
        (TreeNodeData)((ProjectListTreeNode)
        hmsBasinNode.getChildAt(i)).getUserObject();

      // A strict less-than places the new node after any sibling the collator ranks equal.
      if (Collation.getNameCollator().compare(this.secondName,
          compareNodeData.getItem().getName()) < 0) {
        newChild = i;
        break;
      }
    }

    //
    // Now create the new child node...
    //
    NamedItem basinObject = new NamedItem();
    // The node carries a bare NamedItem that holds only the name.
    basinObject.setName(this.secondName);

    TreeNodeData nodeData = new TreeNodeData(ObjectType.BASIN,
        basinObject);
    ProjectListTreeNode basinNode = new ProjectListTreeNode(nodeData);
    hmsModelTreeMdl.insertNodeInto(basinNode,
      hmsBasinNode, newChild);

    //
    // OK, set the basin node as the select node if the old name was selected
    //
    if (getViewMode() == 0) {
      TreePath basinNodePath = new TreePath(hmsModelTreeMdl.getPathToRoot(
        basinNode));

      if (selectBasin) {
        getProjectTree().setSelectionPath(basinNodePath);
      }

      getProjectTree().scrollPathToVisible(basinNodePath);
    }
  }
}
