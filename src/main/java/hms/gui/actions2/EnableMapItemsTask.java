package hms.gui.actions2;

import hms.ErrorProcessor;

/**
 * Enables the GIS items while a basin map is open: the coordinate system and layer export need
 * only the map; the terrain steps, break points, delineation, element merge, split, reconnect and
 * snap and the characteristics computes change the basin, so they also need project files that
 * can be written.
 */
class EnableMapItemsTask implements Runnable {
	final MainFrame mainFrame;

	EnableMapItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		boolean map = MainFrameSupport.isMapOpen();
		boolean edit = map && ErrorProcessor.canProjectFilesBeSaved();
		mainFrame.gisItem1.setEnabled(map);
		mainFrame.gisItem2.setEnabled(edit);
		mainFrame.gisItem3.setEnabled(edit);
		mainFrame.gisItem4.setEnabled(edit);
		mainFrame.gisItem5.setEnabled(edit);
		mainFrame.gisItem6.setEnabled(edit);
		mainFrame.gisItem7.setEnabled(edit);
		mainFrame.gisItem8.setEnabled(edit);
		mainFrame.gisItem9.setEnabled(edit);
		mainFrame.gisItem10.setEnabled(edit);
		mainFrame.gisItem11.setEnabled(edit);
		mainFrame.gisItem12.setEnabled(edit);
		mainFrame.gisItem13.setEnabled(map);
		mainFrame.computeItem1.setEnabled(edit);
		mainFrame.computeItem2.setEnabled(edit);
	}
}
