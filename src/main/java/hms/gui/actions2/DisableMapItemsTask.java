/*
 * Turns all fifteen GIS and characteristics-compute controls off with no check of project, map or
 * file state. EnableMapItemsTask sets the same controls back from whether a map is open and its
 * files can be written.
 */
package hms.gui.actions2;

/**
 * Disables the GIS items that work on an open basin map.
 */
class DisableMapItemsTask implements Runnable {
	final MainFrame mainFrame;

	DisableMapItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.gisItem1.setEnabled(false);
		mainFrame.gisItem2.setEnabled(false);
		mainFrame.gisItem3.setEnabled(false);
		mainFrame.gisItem4.setEnabled(false);
		mainFrame.gisItem5.setEnabled(false);
		mainFrame.gisItem6.setEnabled(false);
		mainFrame.gisItem7.setEnabled(false);
		mainFrame.gisItem8.setEnabled(false);
		mainFrame.gisItem9.setEnabled(false);
		mainFrame.gisItem10.setEnabled(false);
		mainFrame.gisItem11.setEnabled(false);
		mainFrame.gisItem12.setEnabled(false);
		mainFrame.gisItem13.setEnabled(false);
		// These two compute items are cleared here because the enabling task ties them to an
		// editable map too.
		mainFrame.computeItem1.setEnabled(false);
		mainFrame.computeItem2.setEnabled(false);
	}
}
