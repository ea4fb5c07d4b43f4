package hms.gui.common;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The last entry of an explorer popup menu: it shows the node's display text as a caption of the
 * menu and does nothing when chosen.
 */
public class NodeLabelAction extends AbstractAction {

    public NodeLabelAction(String label) {
        super(label);
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // a caption entry: it is disabled and never acts
    }
}
