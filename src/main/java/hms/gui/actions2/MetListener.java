package hms.gui.actions2;

import hms.model.met.MetModel;
import hms.model.met.method.MetMethod;
import hms.model.met.snow.SnowMethod;

/**
 * Keeps the main window's met items (Parameters > Snowmelt and Evapotranspiration) in step with
 * the current met model: a change of its snowmelt or other method refreshes them.
 */
class MetListener extends hms.model.met.MetListener {
	final MainFrame mainFrame;

	MetListener(MainFrame mainFrame, MetModel met) {
		super(met);
		this.mainFrame = mainFrame;
	}

	void detach() {
		release();
	}

	@Override
	public void snowMethodChanged(SnowMethod method) {
		mainFrame.refreshSnowmeltItems();
	}

	@Override
	public void metMethodChanged(MetMethod method) {
		mainFrame.refreshSnowmeltItems();
		mainFrame.refreshEvapotranspirationItems();
	}
}
