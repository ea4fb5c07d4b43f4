package hms.gui.actions2;

import hms.model.element.ComponentType;

/**
 * Selects the depth-area analysis of the given name (an analysis of the given basin model) in the current compute box.
 */
class SelectDepthAreaTask implements Runnable {
	final MainFrame mainFrame;
	final String basinName;
	final String selectedName;

	SelectDepthAreaTask(MainFrame mainFrame, String basinName, String selectedName) {
		this.mainFrame = mainFrame;
		this.basinName = basinName;
		this.selectedName = selectedName;
	}

	@Override
	public void run() {
		ComputeCombo.select(mainFrame, ComponentType.DEPTH_AREA, selectedName);
	}
}
