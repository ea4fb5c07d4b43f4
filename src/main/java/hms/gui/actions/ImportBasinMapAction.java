package hms.gui.actions;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * File > Import > Basin Map: a map layer for the current basin.
 */
public class ImportBasinMapAction extends AbstractAction {

    public ImportBasinMapAction() {
        super(Messages.getString("FI_ImportBasinMap_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showProjectDialog("ImportBasinMap");
    }
}
