package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Parameters > Channel Loss > Change: opens the change dialog of the reach loss method (index 5).
 */
class ChangeChannelLossListener implements ActionListener {
	final MainFrame mainFrame;

	ChangeChannelLossListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		mainFrame.changeMethods(5);
	}
}
