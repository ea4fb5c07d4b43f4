package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;

/**
 * Refreshes the Edit selection items: select all and invert need an open map; select upstream and
 * clear need selected elements; delete needs selected elements and writable project files.
 */
class SelectionItemsTask implements Runnable {
	final MainFrame mainFrame;

	SelectionItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		boolean map = MainFrameSupport.isMapOpen();
		boolean selected = map && ModelRegistry.getSelectionCount() > 0;
		mainFrame.selectAllItem.setEnabled(map);
		mainFrame.invertSelectionItem.setEnabled(map);
		mainFrame.selectUpstreamItem.setEnabled(selected);
		mainFrame.clearItem.setEnabled(selected);
		mainFrame.removeItem.setEnabled(selected && ErrorProcessor.canProjectFilesBeSaved());
	}
}
