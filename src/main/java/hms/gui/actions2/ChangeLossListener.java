package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Parameters > Loss > Change: opens the change dialog of the subbasin loss method (index 8).
 */
class ChangeLossListener implements ActionListener {
	final MainFrame mainFrame;

	ChangeLossListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		mainFrame.changeMethods(8);
	}
}
