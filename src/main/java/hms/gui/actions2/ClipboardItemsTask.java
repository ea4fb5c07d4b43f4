package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.gui.SelectionHandler;
import hms.model.data.ModelRegistry;

/**
 * Refreshes cut, copy and paste. A focused view that handles the selection itself decides what it
 * can cut and copy and always takes a paste; otherwise cut and copy need selected elements on an
 * open map (cut also writable project files) and paste an open map with writable project files.
 */
class ClipboardItemsTask implements Runnable {
	final MainFrame mainFrame;

	ClipboardItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		SelectionHandler handler = mainFrame.activeSelectionHandler;
		if (handler != null) {
			mainFrame.cutItem.setEnabled(handler.canCut());
			mainFrame.copyItem.setEnabled(handler.canCopy());
			mainFrame.pasteItem.setEnabled(true);
			return;
		}
		boolean map = MainFrameSupport.isMapOpen();
		boolean writable = map && ErrorProcessor.canProjectFilesBeSaved();
		boolean selected = map && ModelRegistry.getSelectionCount() > 0;
		mainFrame.cutItem.setEnabled(selected && writable);
		mainFrame.copyItem.setEnabled(selected);
		mainFrame.pasteItem.setEnabled(writable);
	}
}
