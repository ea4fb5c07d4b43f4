package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Parameters > Transform > Change: opens the change dialog of the subbasin transform method (index 3).
 */
class ChangeTransformListener implements ActionListener {
	final MainFrame mainFrame;

	ChangeTransformListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		mainFrame.changeMethods(3);
	}
}
