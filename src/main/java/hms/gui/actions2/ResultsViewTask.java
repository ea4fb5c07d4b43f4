package hms.gui.actions2;

import hms.gui.Refreshable;
import hms.model.element.ComputeResult;
import javax.swing.JInternalFrame;

/**
 * Reloads the results views on the desktop (graphs, tables and summaries of results) after the
 * current compute or its results changed.
 */
class ResultsViewTask implements Runnable {
	final MainFrame mainFrame;
	final ComputeResult runState;

	ResultsViewTask(MainFrame mainFrame, ComputeResult runState) {
		this.mainFrame = mainFrame;
		this.runState = runState;
	}

	@Override
	public void run() {
		DesktopPanel desktop = mainFrame.getDesktop();
		if (desktop == null) {
			return;
		}
		for (JInternalFrame frame : desktop.getInternalFrames()) {
			if (frame instanceof Refreshable view) {
				view.refresh();
			}
		}
	}
}
