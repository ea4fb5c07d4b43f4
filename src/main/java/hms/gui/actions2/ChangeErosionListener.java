package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Parameters > Erosion > Change: opens the change dialog of the subbasin erosion method (index 9).
 */
class ChangeErosionListener implements ActionListener {
	final MainFrame mainFrame;

	ChangeErosionListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		mainFrame.changeMethods(9);
	}
}
