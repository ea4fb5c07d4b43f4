package hms.gui.explorer;

import hms.Messages;
import hms.ModelEvent;
import hms.TreeNodeData;
import hms.copy.RenameTask;

import java.awt.event.ActionEvent;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A popup entry that renames the component of the selected node of the explorer's tree (a gage,
 * a paired data table, a grid ...): the user gives the new name and, if wanted, a new
 * description, and RenameTask renames the component of the node's kind.
 */
public class RenameItemAction extends ExplorerAction {

    private static final Logger logger = Logger.getLogger(RenameItemAction.class.getName());

    protected RenameItemAction(String nameKey) {
        super(Messages.getString(nameKey));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TreePath path = getTree().getSelectionPath();
        if (path == null || !(((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() instanceof TreeNodeData data)) {
            return;
        }
        String name = data.getItem().getName();
        JTextField target = new JTextField(name);
        JTextField description = new JTextField();
        Object[] fields = {Messages.getString("PE1_Rename_Name"), target, Messages.getString("PE1_Rename_Description"), description};
        if (JOptionPane.showConfirmDialog(getTree(), fields, (String) getValue(NAME), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return;
        }
        String newName = target.getText().trim();
        if (newName.isEmpty() || newName.equals(name)) {
            return;
        }
        // a description left empty keeps the component's own
        Optional<String> newDescription = description.getText().isEmpty() ? Optional.empty() : Optional.of(description.getText());
        try {
            // gage, table and grid nodes carry no object type: 002's RenameTask renames them by the kind of their group,
            // 001's those whose kind 002's has no event for (precipitation-normal and storm grids)
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            ModelEvent event = data.getType() == null ? ExplorerController.dataEvent(node) : null;
            String result = event != null
                    ? new hms.tasks.RenameTask(event, name, newName, newDescription).perform()
                    : new RenameTask(data.getType() != null ? data.getType() : ExplorerController.dataType(node), name, newName, newDescription).applyEdit();
            logger.log(Level.FINE, "{0} renamed to {1}", new Object[] {name, result});
        } catch (Exception ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }
}
