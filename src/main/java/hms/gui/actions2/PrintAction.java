package hms.gui.actions2;

import hms.Hms;
import hms.IconResources;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * File > Print: prints the selected desktop frame (a printable frame, an editor or the map).
 */
class PrintAction extends AbstractAction {

	PrintAction() {
		super(Messages.getString("FI_Print_L"), IconResources.getIcon("TOOLBAR_Print_Default"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Hms.hmsFrame().runActiveFrameAction();
	}
}
