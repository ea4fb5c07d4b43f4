package hms.gui.actions2;

import hms.model.basin.sediment.SedimentRouteMethod;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Parameters > Channel Sediment: opens the editor of the current basin's reaches that use the
 * Fischer's sediment routing method.
 */
class FischersSedimentListener implements ActionListener {
	final MainFrame mainFrame;

	FischersSedimentListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		EditorLauncher.openErosionMethod(SedimentRouteMethod.FISCHER);
	}
}
