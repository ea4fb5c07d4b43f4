/*
 * Each menu event opens the project dialog keyed "GraphProperties" through the shared dialog
 * manager, taking nothing from the event itself.
 */
package hms.gui.actions2;

import hms.Hms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Results > Graph Properties of the selected results graph.
 */
class GraphPropertiesListener implements ActionListener {
	final MainFrame mainFrame;

	GraphPropertiesListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Hms.hmsDialogManager().showProjectDialog("GraphProperties");
	}
}
