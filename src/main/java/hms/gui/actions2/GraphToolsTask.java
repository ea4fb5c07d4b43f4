package hms.gui.actions2;

/**
 * Gives the selected results graph the tool chosen on the component toolbar (select or zoom).
 */
class GraphToolsTask implements Runnable {
	final MainFrame mainFrame;

	GraphToolsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.updateResultsAction(mainFrame.getSelectedToolIndex());
	}
}
