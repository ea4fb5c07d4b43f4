package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Edit > Cut: cuts the selection of the focused view, or the selected basin elements.
 */
class CutListener implements ActionListener {
	final MainFrame mainFrame;

	CutListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		mainFrame.cutAction();
	}
}
