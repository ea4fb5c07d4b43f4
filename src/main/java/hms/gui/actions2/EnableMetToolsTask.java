package hms.gui.actions2;

/**
 * Brings the met items of the Parameters menu (snowmelt and evapotranspiration) to the current met model.
 */
class EnableMetToolsTask implements Runnable {
	final MainFrame mainFrame;

	EnableMetToolsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.refreshSnowmeltItems();
		mainFrame.refreshEvapotranspirationItems();
	}
}
