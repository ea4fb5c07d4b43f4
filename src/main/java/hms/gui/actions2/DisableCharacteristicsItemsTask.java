/*
 * Disables the Characteristics menu, its subbasin and reach items, and computeItem1 and
 * computeItem2, whatever their state.
 */
package hms.gui.actions2;

/**
 * Disables the subbasin and reach characteristics items.
 */
class DisableCharacteristicsItemsTask implements Runnable {
	final MainFrame mainFrame;

	DisableCharacteristicsItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.characteristicsMenu.setEnabled(false);
		mainFrame.subbasinCharItem.setEnabled(false);
		mainFrame.reachCharItem.setEnabled(false);
		// These two are turned off together with the characteristics items.
		mainFrame.computeItem1.setEnabled(false);
		mainFrame.computeItem2.setEnabled(false);
	}
}
