/*
 * Replaces a depth-area analysis entry in the depth-area tree, using the depth-area model and
 * DepthAreaTreeNode. Nodes found by findDepthAreaNode for firstName and for secondName are
 * removed, and a DEPTH_AREA_ANALYSIS node named secondName is inserted under the depth-area
 * category, placed by collator order. Removing secondName too stops a repeated add from
 * duplicating the entry. Only when getViewMode() returns 1 is the new node scrolled into view, and
 * selected if either removed node had been selected.
 */
package hms.gui.explorer;

import hms.Messages;
import hms.ObjectType;
import hms.TreeNodeData;
import hms.model.data.Collation;
import hms.model.project.NamedItem;

import javax.swing.tree.TreePath;

/**
 * This class defines a task that can be executed that will add a new depth
 * area node to the supplied centralized tree view of the HMS model.
 */
public class AddDepthAreaNodeTask extends ExplorerTask {
  private String firstName;
  private String secondName;

  /**
   * Creates a new task that will add a new depth area node to the HMS model
   * tree.
   *
   * @param firstName the name we want to remove from the tree
   * @param secondName our new name for the depth area node
   */
  public AddDepthAreaNodeTask(String firstName,
      String secondName) {
    this.firstName = firstName;
    this.secondName = secondName;
  }

  @Override
  public void run() {
    DepthAreaTreeModel hmsModelTreeMdl =
        (DepthAreaTreeModel) getDepthAreaTree().getModel();
    // The category is found by its label from Messages and must exist, since its child count is
    // used without a null check.
    DepthAreaTreeNode hmsDepthAreaAnalysisNode;
    boolean selectDepthArea = false;

    //
    // Find the depth area category node in the tree...
    //
    hmsDepthAreaAnalysisNode = getDepthAreaTree().
        findCategoryNode(Messages.getString("PE3_DepthArea"));

    //
    // Now find the node to be removed and delete it...
    //
    DepthAreaTreeNode depthAreaChild = getDepthAreaTree().findDepthAreaNode(
        this.firstName);
    // A null result means no node had the old name; the removal and the selection check are then
    // skipped.
    if (depthAreaChild != null) {
      //
      // It is, now see if the current selection is the node we're getting
      // ready to remove...
      //
      TreePath removePath = new TreePath(
        hmsModelTreeMdl.getPathToRoot(depthAreaChild));

      // The check runs before the removal, while the node is still reachable from the root.
      if (getDepthAreaTree().isPathSelected(removePath)) {
        selectDepthArea = true;
      }

      //
      // Remove our old name...
      //

      hmsModelTreeMdl.removeNodeFromParent(depthAreaChild);
    }

    depthAreaChild = getDepthAreaTree().findDepthAreaNode(
        this.secondName);
    // Covers a second node already using the new name, so the insert below leaves exactly one node
    // with it.
    if (depthAreaChild != null) {
      //
      // It is, now see if the current selection is the node we're getting
      // ready to remove...
      //
      TreePath removePath = new TreePath(
        hmsModelTreeMdl.getPathToRoot(depthAreaChild));

      if (getDepthAreaTree().isPathSelected(removePath)) {
        selectDepthArea = true;
      }

      //
      // Remove our old name...
      //
      hmsModelTreeMdl.removeNodeFromParent(depthAreaChild);
    }

    //
    // Time to add our new node...
    //

    //
    // Determine where to put our new depth area analysis... (order by name)
    //
    int newChild = hmsDepthAreaAnalysisNode.getChildCount();
    for (int i = 0; i < newChild; i++) {
      //
      // Compare it against this node to see where it goes...
      //
      TreeNodeData compareNodeData =
          (TreeNodeData)((DepthAreaTreeNode)
          hmsDepthAreaAnalysisNode.getChildAt(i)).getUserObject();

      // A strict less-than puts the new node after any sibling the collator ranks equal.
      if (Collation.getNameCollator().compare(this.secondName,
          compareNodeData.getItem().getName()) < 0) {
        newChild = i;
        break;
      }
    }

    //
    // Now create the new child node...
    //
    NamedItem depthAreaObject = new NamedItem();
    depthAreaObject.setName(this.secondName);

    TreeNodeData nodeData = null;
    // The node wraps a NamedItem carrying only the name.
    nodeData = new TreeNodeData(ObjectType.DEPTH_AREA_ANALYSIS,
        depthAreaObject);
    DepthAreaTreeNode daNode = new DepthAreaTreeNode(nodeData);
    hmsModelTreeMdl.insertNodeInto(daNode,
      hmsDepthAreaAnalysisNode, newChild);

    //
    // OK, set the depth area node as the select node if the old name was
    // selected
    //
    if (getViewMode() == 1) {
      TreePath daNodePath = new TreePath(hmsModelTreeMdl.getPathToRoot(daNode));

      if (selectDepthArea) {
        getDepthAreaTree().setSelectionPath(daNodePath);
      }

      getDepthAreaTree().scrollPathToVisible(daNodePath);
    }
  }
}
