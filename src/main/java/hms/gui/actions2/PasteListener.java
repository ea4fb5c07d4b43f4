package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Edit > Paste: pastes into the focused view, or the copied elements into the basin.
 */
class PasteListener implements ActionListener {
	final MainFrame mainFrame;

	PasteListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		mainFrame.pasteAction();
	}
}
