package hms.gui.actions2;

/**
 * Gives the selected results table the tool chosen on the component toolbar (select or zoom).
 */
class TableToolsTask implements Runnable {
	final MainFrame mainFrame;

	TableToolsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.updateResultsAction(mainFrame.getSelectedToolIndex());
	}
}
