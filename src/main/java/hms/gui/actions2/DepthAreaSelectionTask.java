package hms.gui.actions2;

import hms.model.data.ModelRegistry;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;

/**
 * Shows the current compute in the current compute box when it is a depth-area analysis.
 */
class DepthAreaSelectionTask implements Runnable {
	final MainFrame mainFrame;

	DepthAreaSelectionTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		ComputeResult current = ModelRegistry.getCurrentCompute();
		if (current != null && ComponentType.DEPTH_AREA.equals(current.getComponentType())) {
			ComputeCombo.select(mainFrame, ComponentType.DEPTH_AREA, current.getName());
		}
	}
}
