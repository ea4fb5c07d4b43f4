package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Parameters > Surface > Change: opens the change dialog of the subbasin surface method (index 4).
 */
class ChangeSurfaceListener implements ActionListener {
	final MainFrame mainFrame;

	ChangeSurfaceListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		mainFrame.changeMethods(4);
	}
}
