package hms.gui.explorer;

import hms.Messages;
import hms.ObjectType;
import hms.TreeNodeData;
import hms.copy.DeleteTask;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A popup entry that deletes the component of the selected node of the explorer's tree (a gage,
 * a paired data table, a grid, a terrain ...) once the user confirms, through DeleteTask.
 */
public class DeleteItemAction extends ExplorerAction {

    private static final Logger logger = Logger.getLogger(DeleteItemAction.class.getName());

    protected DeleteItemAction(String nameKey) {
        super(Messages.getString(nameKey));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TreePath path = getTree().getSelectionPath();
        if (path == null || !(((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() instanceof TreeNodeData data)) {
            return;
        }
        String name = data.getItem().getName();
        // gage, table and grid nodes carry no object type: their group's kind gives it
        ObjectType type = data.getType() != null ? data.getType() : ExplorerController.dataType((DefaultMutableTreeNode) path.getLastPathComponent());
        if (JOptionPane.showConfirmDialog(getTree(), name, (String) getValue(NAME),
                JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            return;
        }
        try {
            Integer result = new DeleteTask(type, name).execute();
            if (result != 0) {
                logger.log(Level.WARNING, "delete of {0} failed", name);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }
}
