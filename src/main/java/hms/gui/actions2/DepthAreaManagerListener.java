package hms.gui.actions2;

import hms.Hms;
import hms.model.data.ModelRegistry;
import hms.model.deptharea.DepthAreaAnalysis;
import hms.model.deptharea.DepthAreaAnalysisManager;
import hms.model.deptharea.DepthAreaAnalysisObserver;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;

import javax.swing.SwingUtilities;

/**
 * Keeps the main window in step with the project's depth-area analyses: a new analysis gets its
 * listener and is listed in the current compute box, a removed one loses it and its result sheets,
 * stops being the current compute when it was and leaves the current compute box (a renamed one,
 * still current, shows there under its new name), and the depth-area items of the Compute menu are
 * refreshed.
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
		SwingUtilities.invokeLater(new ComboIndexKeeper(mainFrame));
		mainFrame.selectCompute(analysis.getName());
		mainFrame.enableDepthAreaItems();
		mainFrame.refreshComputeMenus();
	}

	@Override
	public void analysisRemoved(String name) {
		mainFrame.removeDepthAreaFrame(name);
		Hms.hmsDialogManager().closeResultSheets(ComponentType.DEPTH_AREA, name);
		ComputeResult current = ModelRegistry.getCurrentCompute();
		if (current != null && ComponentType.DEPTH_AREA.equals(current.getType()) && name.equals(current.getName())) {
			ModelRegistry.setComputeSpecification(null, MainFrame.class);
		}
		SwingUtilities.invokeLater(new ComboIndexKeeper(mainFrame));
		mainFrame.enableDepthAreaItems();
		mainFrame.refreshComputeMenus();
	}
}
