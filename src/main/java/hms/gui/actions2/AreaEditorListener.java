package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Parameters > Area Editor: opens the element editor of the selected elements (one editor frame at a time).
 */
class AreaEditorListener implements ActionListener {
	final MainFrame mainFrame;

	AreaEditorListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		mainFrame.openFrameEditor();
	}
}
