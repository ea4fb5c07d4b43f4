package hms.gui.actions2;

import hms.model.data.ModelRegistry;

/**
 * Refreshes the View items: the map can be viewed while a basin is current; zoom in, zoom out and
 * zoom to extents work on the selected map, clear selection there or while elements are selected
 * (in the explorer too); element labels and flow arrows on
 * an open map.
 */
class ViewItemsTask implements Runnable {
	final MainFrame mainFrame;

	ViewItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.viewItem1.setEnabled(mainFrame.getProjectOrNull() != null && ModelRegistry.getBasinProxy() != null);
		boolean active = MainFrameSupport.isMapActive();
		mainFrame.viewItem2.setEnabled(active);
		mainFrame.viewItem3.setEnabled(active);
		mainFrame.viewItem4.setEnabled(active);
		mainFrame.clearSelectionItem.setEnabled(active || ModelRegistry.getSelectionCount() > 0);
		boolean open = MainFrameSupport.isMapOpen();
		mainFrame.elementLabelsMenu.setEnabled(open);
		mainFrame.flowItem.setEnabled(open);
	}
}
