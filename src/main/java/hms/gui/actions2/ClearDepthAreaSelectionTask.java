package hms.gui.actions2;

import hms.model.element.ComponentType;

/**
 * Takes the depth-area analysis out of the current compute box: when one is selected there, the box goes back to its first entry (none).
 */
class ClearDepthAreaSelectionTask implements Runnable {
	final MainFrame mainFrame;

	ClearDepthAreaSelectionTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		ComputeCombo.clear(mainFrame, ComponentType.DEPTH_AREA);
	}
}
