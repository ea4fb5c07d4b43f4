package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * View > Clear Messages: empties the message list below the desktop.
 */
class ClearMessagesListener implements ActionListener {
	final MainFrame mainFrame;

	ClearMessagesListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (mainFrame.getDesktop() != null) {
			mainFrame.getDesktop().clearMessages();
		}
	}
}
