package hms.gui.explorer;

import hms.Messages;
import hms.ObjectType;
import hms.TreeNodeData;
import hms.copy.CopyTask;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A popup entry that copies the component of the selected node of the explorer's tree (a gage,
 * a paired data table, a grid ...): the user names the copy and gives its description, and
 * CopyTask copies the component of the node's kind under that name.
 */
public class CopyItemAction extends ExplorerAction {

    private static final Logger logger = Logger.getLogger(CopyItemAction.class.getName());

    protected CopyItemAction(String nameKey) {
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
        JTextField target = new JTextField(name);
        JTextField description = new JTextField();
        Object[] fields = {Messages.getString("PE1_Copy_Name"), target, Messages.getString("PE1_Copy_Description"), description};
        if (JOptionPane.showConfirmDialog(getTree(), fields, (String) getValue(NAME), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return;
        }
        String newName = target.getText().trim();
        if (newName.isEmpty() || newName.equals(name)) {
            return;
        }
        try {
            Integer result = new CopyTask(type, name, newName, description.getText()).execute();
            if (result != 0) {
                logger.log(Level.WARNING, "copy of {0} to {1} failed", new Object[] {name, newName});
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }
}
