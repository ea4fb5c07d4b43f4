package hms.gui.explorer;

import hms.Messages;
import hms.model.data.DataGage;
import hec.heclib.util.HecTime;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The gage popup's Create Time-Window entry: the user gives the start and end date and time of a
 * time window, which the selected gage's active data variant then holds and its node lists.
 */
class CreateBasinAction extends ExplorerAction {

    private static final Logger logger = Logger.getLogger(CreateBasinAction.class.getName());

    CreateBasinAction() {
        super(Messages.getString("PE1_Popup_Gage_CreateWindow"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TreePath path = getTree().getSelectionPath();
        if (path == null) {
            return;
        }
        DataGage gage = GageNodes.gage((DefaultMutableTreeNode) path.getLastPathComponent());
        if (gage == null) {
            return;
        }
        JTextField start = new JTextField();
        JTextField end = new JTextField();
        Object[] fields = {Messages.getString("PE1_TimeWindow_Start"), start, Messages.getString("PE1_TimeWindow_End"), end};
        if (JOptionPane.showConfirmDialog(getTree(), fields, (String) getValue(NAME), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return;
        }
        HecTime startTime = new HecTime(start.getText().trim());
        HecTime endTime = new HecTime(end.getText().trim());
        if (!startTime.isDefined() || !endTime.isDefined() || !endTime.greaterThan(startTime)) {
            logger.log(Level.WARNING, "time window {0} - {1} not valid", new Object[] {start.getText(), end.getText()});
            return;
        }
        if (!gage.getDataSourceInfo().addTimeWindow(startTime, endTime)) {
            logger.log(Level.WARNING, "time window not added to gage {0}", gage.getName());
        } else {
            // the gage's node lists its time windows
            getExplorerPanel().reload();
        }
    }
}
