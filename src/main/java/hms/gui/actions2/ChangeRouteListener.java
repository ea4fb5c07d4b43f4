package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Parameters > Routing > Change: opens the change dialog of the reach routing method (index 0).
 */
class ChangeRouteListener implements ActionListener {
	final MainFrame mainFrame;

	ChangeRouteListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		mainFrame.changeMethods(0);
	}
}
