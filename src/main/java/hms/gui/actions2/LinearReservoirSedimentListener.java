package hms.gui.actions2;

import hms.model.basin.sediment.SedimentRouteMethod;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Parameters > Channel Sediment: opens the editor of the current basin's reaches that use the
 * linear reservoir sediment routing method.
 */
class LinearReservoirSedimentListener implements ActionListener {
	final MainFrame mainFrame;

	LinearReservoirSedimentListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		EditorLauncher.openErosionMethod(SedimentRouteMethod.LINEAR_RESERVOIR);
	}
}
