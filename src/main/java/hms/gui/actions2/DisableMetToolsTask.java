package hms.gui.actions2;

/**
 * Turns the met items of the Parameters menu (snowmelt and evapotranspiration) off.
 */
class DisableMetToolsTask implements Runnable {
	final MainFrame mainFrame;

	DisableMetToolsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.temperatureIndexItem.setEnabled(false);
		mainFrame.griddedTemperatureIndexItem.setEnabled(false);
		mainFrame.monthlyEvapItem.setEnabled(false);
	}
}
