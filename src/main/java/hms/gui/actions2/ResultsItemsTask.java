package hms.gui.actions2;

import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;
import java.io.File;

/**
 * Refreshes the Results items for the given current compute (null: none): the summary, graph and
 * table items and the comparisons work on a computed run, trial or uncertainty analysis, the
 * spatial results also need the compute's spatial results file; the forecast items on a forecast; the depth-area graph,
 * peak flow summary and point items on a depth-area analysis; the global summary on a frequency
 * analysis (its curves) or an ensemble analysis (its members' peaks); an element's graph and
 * time-series table also on an ensemble analysis (its members' outflows).
 */
class ResultsItemsTask implements Runnable {
	final MainFrame mainFrame;
	final ComputeResult runState;

	ResultsItemsTask(MainFrame mainFrame, ComputeResult runState) {
		this.mainFrame = mainFrame;
		this.runState = runState;
	}

	@Override
	public void run() {
		boolean series = runState != null && (ComponentType.RUN.equals(runState.getType())
				|| ComponentType.TRIAL.equals(runState.getType()) || ComponentType.MONTE_CARLO.equals(runState.getType()));
		boolean ensemble = runState != null && ComponentType.ENSEMBLE_ANALYSIS.equals(runState.getType());
		boolean forecast = runState != null && ComponentType.FORECAST.equals(runState.getType());
		boolean depthArea = runState != null && ComponentType.DEPTH_AREA.equals(runState.getType());
		// the spatial views open the basin's map themselves: they need the compute's spatial results file
		boolean map = runState != null && new File(runState.getOutput(null).getSpatialResultsFile(false)).isFile();
		mainFrame.resultsMenu.setEnabled(runState != null);
		mainFrame.resultsItem1.setEnabled(series || runState != null && (ComponentType.FREQUENCY_ANALYSIS.equals(runState.getType())
				|| ComponentType.ENSEMBLE_ANALYSIS.equals(runState.getType())));
		mainFrame.resultsItem2.setEnabled(series || ensemble);
		mainFrame.resultsItem3.setEnabled(series);
		mainFrame.resultsItem4.setEnabled(series || ensemble);
		mainFrame.resultsItem5.setEnabled(series);
		mainFrame.resultsItem6.setEnabled(series);
		mainFrame.resultsItem7.setEnabled(series);
		mainFrame.resultsItem8.setEnabled(depthArea);
		mainFrame.resultsItem9.setEnabled(depthArea);
		mainFrame.resultsItem10.setEnabled((series || forecast) && map);
		mainFrame.resultsItem11.setEnabled((series || forecast) && map);
		mainFrame.resultsItem12.setEnabled((series || forecast) && map);
		mainFrame.resultsItem13.setEnabled(forecast);
		mainFrame.resultsItem14.setEnabled(forecast);
		mainFrame.resultsItem15.setEnabled(forecast);
		mainFrame.peakFlowSummaryItem.setEnabled(depthArea);
		mainFrame.selectPointMenu.setEnabled(depthArea);
		mainFrame.selectPointItem1.setEnabled(depthArea);
		mainFrame.selectPointItem2.setEnabled(depthArea);
		mainFrame.selectPointItem3.setEnabled(depthArea);
	}
}
