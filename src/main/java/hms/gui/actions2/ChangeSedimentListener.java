package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Parameters > Channel Sediment > Change: opens the change dialog of the reach sediment method (index 7).
 */
class ChangeSedimentListener implements ActionListener {
	final MainFrame mainFrame;

	ChangeSedimentListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		mainFrame.changeMethods(7);
	}
}
