package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Parameters > Inventory: opens the element table of the selected elements (one at a time).
 */
class InventoryListener implements ActionListener {
	final MainFrame mainFrame;

	InventoryListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		mainFrame.openDiameterPanel();
	}
}
