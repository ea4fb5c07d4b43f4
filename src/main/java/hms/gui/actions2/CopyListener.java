package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Edit > Copy: copies the selection of the focused view, or the selected basin elements.
 */
class CopyListener implements ActionListener {
	final MainFrame mainFrame;

	CopyListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		mainFrame.copyAction();
	}
}
