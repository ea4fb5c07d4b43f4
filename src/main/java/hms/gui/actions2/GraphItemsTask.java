package hms.gui.actions2;

/**
 * Graph properties work while a results graph or table is the selected frame.
 */
class GraphItemsTask implements Runnable {
	final MainFrame mainFrame;
	final boolean frameIsGraph;

	GraphItemsTask(MainFrame mainFrame, boolean frameIsGraph) {
		this.mainFrame = mainFrame;
		this.frameIsGraph = frameIsGraph;
	}

	@Override
	public void run() {
		mainFrame.graphPropsItem.setEnabled(frameIsGraph);
	}
}
