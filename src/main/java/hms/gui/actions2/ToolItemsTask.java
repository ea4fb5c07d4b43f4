package hms.gui.actions2;

import hms.model.data.ModelRegistry;

/**
 * Refreshes the table items of the Tools menu: the reach and reservoir tables and parameter
 * samples work on the current basin.
 */
class ToolItemsTask implements Runnable {
	final MainFrame mainFrame;

	ToolItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		boolean basin = mainFrame.getProjectOrNull() != null && ModelRegistry.getBasinProxy() != null;
		mainFrame.reachTablesMenu.setEnabled(basin);
		mainFrame.reachTablesItem.setEnabled(basin);
		mainFrame.reservoirTablesMenu.setEnabled(basin);
		mainFrame.reservoirTablesItem1.setEnabled(basin);
		mainFrame.reservoirTablesItem2.setEnabled(basin);
		mainFrame.parameterSampleItem.setEnabled(basin);
	}
}
