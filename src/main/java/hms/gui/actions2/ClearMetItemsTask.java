package hms.gui.actions2;

/**
 * Disables the met model items of the Parameters menu (snowmelt and evapotranspiration methods).
 */
class ClearMetItemsTask implements Runnable {
	final MainFrame mainFrame;

	ClearMetItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.temperatureIndexItem.setEnabled(false);
		mainFrame.griddedTemperatureIndexItem.setEnabled(false);
		mainFrame.monthlyEvapItem.setEnabled(false);
	}
}
