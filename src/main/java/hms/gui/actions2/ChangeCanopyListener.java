package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Parameters > Canopy > Change: opens the change dialog of the subbasin canopy method (index 2).
 */
class ChangeCanopyListener implements ActionListener {
	final MainFrame mainFrame;

	ChangeCanopyListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		mainFrame.changeMethods(2);
	}
}
