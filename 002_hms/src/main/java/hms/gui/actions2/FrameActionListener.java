/*
 * Action listener that exits the application through the main frame for every action event it
 * receives, ignoring the event's details.
 */
package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FrameActionListener implements ActionListener {
	final MainFrame mainFrame;

	FrameActionListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		mainFrame.exitApplication();
	}
}
