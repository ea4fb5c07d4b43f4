package hms.gui.actions2;

import hms.model.element.DataSelection;
import hms.model.element.ResultListener;
import hms.model.project.Project2;

/**
 * Ties the main window to the compute selected for results: after each compute of it its
 * compute, Results and calibration items are refreshed (the spatial results file is there once it
 * computed; the compute items' refresh turns Trial Settings off, the calibration items' back on).
 * detach lets go of the selection.
 */
class DataSelectionListener extends ResultListener {
	final MainFrame mainFrame;
	private DataSelection selection;

	DataSelectionListener(DataSelection selection, MainFrame mainFrame) {
		super(selection);
		this.selection = selection;
		this.mainFrame = mainFrame;
	}

	@Override
	public void onResultChanged(Project2 window, boolean resultLoaded) {
		mainFrame.refreshComputeMenus();
		mainFrame.refreshCalibrationItems();
	}

	/** The selection held; null after detach. */
	DataSelection getSelection() {
		return selection;
	}

	@Override
	public void detach() {
		super.detach();
		selection = null;
	}
}
