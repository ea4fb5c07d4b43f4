package hms.gui.actions2;

import hms.model.data.ModelRegistry;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;

/**
 * Refreshes the report items of the Tools menu: the basin model report needs a current basin, the
 * simulation run report a current simulation run.
 */
class ReportItemsTask implements Runnable {
	final MainFrame mainFrame;

	ReportItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		boolean open = mainFrame.getProjectOrNull() != null;
		ComputeResult current = ModelRegistry.getCurrentCompute();
		mainFrame.basinModelReportItem.setEnabled(open && ModelRegistry.getBasinProxy() != null);
		mainFrame.simRunReportItem.setEnabled(open && current != null && ComponentType.RUN.equals(current.getType()));
	}
}
