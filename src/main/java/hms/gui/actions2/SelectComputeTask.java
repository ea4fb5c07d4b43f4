package hms.gui.actions2;

import hms.model.data.ModelRegistry;
import hms.model.element.ComputeResult;

/**
 * Shows the current compute, of the given name, as the selected entry of the current compute box.
 */
class SelectComputeTask implements Runnable {
	final MainFrame mainFrame;
	final String name;

	SelectComputeTask(MainFrame mainFrame, String name) {
		this.mainFrame = mainFrame;
		this.name = name;
	}

	@Override
	public void run() {
		ComputeResult current = ModelRegistry.getCurrentCompute();
		if (current == null || !name.equals(current.getName())) {
			return;
		}
		ComputeCombo.select(mainFrame, current.getComponentType(), name);
	}
}
