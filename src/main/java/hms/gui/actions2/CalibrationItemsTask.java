package hms.gui.actions2;

import hms.model.data.ModelRegistry;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;

/**
 * Refreshes the calibration items of the Compute menu: calibration aids work on a current
 * simulation run, the trial settings on a current optimization trial.
 */
class CalibrationItemsTask implements Runnable {
	final MainFrame mainFrame;

	CalibrationItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		ComputeResult current = ModelRegistry.getCurrentCompute();
		mainFrame.calibAidsItem.setEnabled(current != null && ComponentType.RUN.equals(current.getType()));
		mainFrame.trialItem.setEnabled(current != null && ComponentType.TRIAL.equals(current.getType()));
	}
}
