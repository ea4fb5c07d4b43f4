package hms.gui.actions2;

import hms.Hms;
import hms.IconResources;
import hms.Messages;
import hms.gui.DelineateDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DelineateElementsAction extends AbstractAction {

    /**
     * Constructs an <code>DelineateElementsAction</code>.
     */
    DelineateElementsAction() {
        super(Messages.get("GS_DelineateElements_L"),
                IconResources.get("EX_Basin"));
    }

    /**
     * Invoked when an action occurs.
     *
     * @param e The action event.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // A new dialog owned by the main frame is built on each invocation, so nothing carries
        // over between runs.
        new DelineateDialog(Hms.hmsFrame()).run();
    }
}
