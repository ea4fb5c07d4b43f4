package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Parameters > Baseflow > Change: opens the change dialog of the subbasin baseflow method (index 6).
 */
class ChangeBaseflowListener implements ActionListener {
	final MainFrame mainFrame;

	ChangeBaseflowListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		mainFrame.changeMethods(6);
	}
}
