package hms.gui.actions2;

import hms.model.basin.Basin;
import hms.model.basin.BasinListener;

/**
 * Keeps the main window's zone configuration combo in step with the zone manager, the basin whose
 * zone configurations are shown: when the basin changes the combo is rebuilt.
 */
class ZoneListener {
	final MainFrame mainFrame;
	private BasinListener listener;

	ZoneListener(MainFrame mainFrame, Basin zoneManager) {
		this.mainFrame = mainFrame;
		if (zoneManager != null) {
			listener = new BasinListener(zoneManager) {
				@Override
				public void basinChanged() {
					mainFrame.updateZoneConfigCombo(false);
				}
			};
		}
	}

	/** Stops hearing from the zone manager; a second call does nothing. */
	void detach() {
		if (listener != null) {
			listener.detach();
			listener = null;
		}
	}
}
