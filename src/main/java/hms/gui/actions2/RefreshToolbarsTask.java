package hms.gui.actions2;

import hms.model.data.ModelRegistry;

/**
 * Lays the toolbars out again after one was added, removed or floated, and refreshes their tools for the current compute.
 */
class RefreshToolbarsTask implements Runnable {
	final MainFrame mainFrame;

	RefreshToolbarsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.getContentPane().validate();
		mainFrame.repaint();
		new ControlsStateUpdater(mainFrame, ModelRegistry.getCurrentCompute()).run();
	}
}
