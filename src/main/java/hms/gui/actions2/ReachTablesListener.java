package hms.gui.actions2;

import hms.Hms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Tools > Reach Tables > Elevation-Outflow-Area-Width of the reaches of the current basin.
 */
class ReachTablesListener implements ActionListener {
	final MainFrame mainFrame;

	ReachTablesListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Hms.hmsDialogManager().showProjectDialog("ReachTables");
	}
}
