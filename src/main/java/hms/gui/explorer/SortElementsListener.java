package hms.gui.explorer;

import hms.TreeNodeData;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The basin popup's Sort Elements entry: the elements of the basin model whose node the popup
 * was opened on (the selected node of the tree that shows the popup) are put in hydrologic order.
 */
class SortElementsListener implements ActionListener {

    SortElementsListener(ExplorerPopupMenu popup) {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JTree tree = (JTree) ((JPopupMenu) ((JMenuItem) e.getSource()).getParent()).getInvoker();
        TreePath path = tree.getSelectionPath();
        if (path == null) {
            return;
        }
        String basinName = ((TreeNodeData) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject())
                .getItem().getName();
        BasinModel proxy = ModelRegistry.getInstance().getBasinProxy(basinName);
        if (proxy == null) {
            return;
        }
        Basin basin = proxy.getBasin();
        try {
            basin.sortElementsByHydrologicOrder();
        } finally {
            proxy.release();
        }
    }
}
