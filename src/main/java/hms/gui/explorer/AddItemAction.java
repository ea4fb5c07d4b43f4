/*
 * Copies a time window between data variants of one gage. The selected node's label is matched
 * against the active variant's windows, and the gage's other variants are offered in a dialog. The
 * chosen variant then gets a window with the same start and end times. A missing selection, gage,
 * source, window or other variant ends the action silently.
 */
package hms.gui.explorer;

import hms.Messages;
import hms.TreeNodeData;
import hms.model.data.DataGage;
import hms.model.data.TimeWindow;
import hms.model.data.Variant;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The time-window popup's Transfer entry: the selected time window of a gage (a child of the
 * gage node, labelled as the window shows itself) is added to another data variant of the gage,
 * which the user picks from the gage's other variants.
 */
class AddItemAction extends ExplorerAction {

    private static final Logger logger = Logger.getLogger(AddItemAction.class.getName());

    AddItemAction() {
        super(Messages.getString("PE1_Popup_TimeWindow_Transfer"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TreePath path = getTree().getSelectionPath();
        if (path == null) {
            return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        DataGage gage = GageNodes.gage((DefaultMutableTreeNode) node.getParent());
        if (gage == null || gage.getDataSource() == null) {
            return;
        }
        // The label is matched against windows of the active variant only; if several share the
        // display name, the last one in the list wins.
        Variant active = gage.getDataSourceInfo();
        String label = ((TreeNodeData) node.getUserObject()).getItem().getName();
        TimeWindow window = null;
        for (TimeWindow w : active.getTimeWindows()) {
            if (w.getDisplayName().equals(label)) {
                window = w;
            }
        }
        // The copy lets the active variant be removed from the offered choices without changing
        // the data source's own list.
        List<Variant> others = new ArrayList<>(gage.getDataSource().getVariants());
        others.remove(active);
        if (window == null || others.isEmpty()) {
            return;
        }
        Object[] names = others.stream().map(Variant::getName).toArray();
        Object choice = JOptionPane.showInputDialog(getTree(), label, (String) getValue(NAME), JOptionPane.PLAIN_MESSAGE,
                null, names, names[0]);
        if (choice == null) {
            return;
        }
        // names runs parallel to others, so the chosen name's index picks the variant; with
        // duplicate names, indexOf returns the first match.
        Variant target = others.get(Arrays.asList(names).indexOf(choice));
        // A refused add is only logged; the user sees no message.
        if (!target.addTimeWindow(window.getStartTime(), window.getEndTime())) {
            logger.log(Level.WARNING, "time window {0} not added to {1}", new Object[] {label, choice});
        }
    }
}
