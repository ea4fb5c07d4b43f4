package hms.gui.actions2;

import hms.model.data.ModelRegistry;
import hms.model.deptharea.DepthAreaAnalysis;
import hms.model.deptharea.DepthAreaAnalysisManager;
import hms.model.deptharea.DepthAreaAnalysisObserver;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;

/**
 * Keeps the main window in step with the project's depth-area analyses: a new analysis gets its
 * listener, a removed one loses it and leaves the current compute box when it was shown there, and
 * the depth-area items of the Compute menu are refreshed.
 */
class DepthAreaManagerListener extends DepthAreaAnalysisObserver {
	final MainFrame mainFrame;

	DepthAreaManagerListener(MainFrame mainFrame, DepthAreaAnalysisManager manager) {
		super(manager);
		this.mainFrame = mainFrame;
	}

	@Override
	public void analysisAdded(DepthAreaAnalysis analysis) {
		mainFrame.ensureDepthAreaFrame(analysis.getName());
		mainFrame.enableDepthAreaItems();
		mainFrame.refreshComputeMenus();
	}

	@Override
	public void analysisRemoved(String name) {
		mainFrame.removeDepthAreaFrame(name);
		ComputeResult current = ModelRegistry.getCurrentCompute();
		if (current != null && ComponentType.DEPTH_AREA.equals(current.getType()) && name.equals(current.getName())) {
			mainFrame.clearDepthAreaSelection();
		}
		mainFrame.enableDepthAreaItems();
		mainFrame.refreshComputeMenus();
	}
}
