package hms.gui.actions2;

import hms.map.MapView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * View > Element Labels > None: the selected map shows no element labels.
 */
class NoLabelsListener implements ActionListener {
	final MainFrame mainFrame;

	NoLabelsListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		MapView view = mainFrame.getActiveMapPanel();
		if (view != null) {
			view.setNameLabelsShown(false);
		}
		mainFrame.refreshLabelItems();
	}
}
