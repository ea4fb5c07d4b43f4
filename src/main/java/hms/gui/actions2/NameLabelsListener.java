package hms.gui.actions2;

import hms.map.MapView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * View > Element Labels > Name: the selected map shows the element names.
 */
class NameLabelsListener implements ActionListener {
	final MainFrame mainFrame;

	NameLabelsListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		MapView view = mainFrame.getActiveMapPanel();
		if (view != null) {
			view.setNameLabelsShown(true);
		}
		mainFrame.refreshLabelItems();
	}
}
