package hms.gui.actions2;

import hms.Hms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Tools > Reservoir Tables > Elevation-Storage-Outflow of the reservoirs of the current basin.
 */
class StorageOutflowTablesListener implements ActionListener {
	final MainFrame mainFrame;

	StorageOutflowTablesListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Hms.hmsDialogManager().showProjectDialog("StorageOutflowTables");
	}
}
