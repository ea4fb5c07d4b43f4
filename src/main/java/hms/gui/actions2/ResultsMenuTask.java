package hms.gui.actions2;

import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Builds the Results menu for the given current compute (null: none): the items of its kind, then
 * graph properties. resultsList holds the items put in the menu; the explorer's results tree shows
 * the enabled ones.
 */
class ResultsMenuTask implements Runnable {
	final MainFrame mainFrame;
	final ComputeResult runState;

	ResultsMenuTask(MainFrame mainFrame, ComputeResult runState) {
		this.mainFrame = mainFrame;
		this.runState = runState;
	}

	@Override
	public void run() {
		JMenu menu = mainFrame.resultsMenu;
		menu.removeAll();
		mainFrame.resultsList.clear();
		if (runState != null) {
			Object type = runState.getType();
			if (ComponentType.RUN.equals(type) || ComponentType.TRIAL.equals(type) || ComponentType.MONTE_CARLO.equals(type)) {
				add(mainFrame.resultsItem1, mainFrame.resultsItem2, mainFrame.resultsItem3, mainFrame.resultsItem4);
				menu.addSeparator();
				add(mainFrame.resultsItem5, mainFrame.resultsItem6, mainFrame.resultsItem7);
				menu.addSeparator();
				add(mainFrame.resultsItem10, mainFrame.resultsItem11, mainFrame.resultsItem12);
			} else if (ComponentType.FORECAST.equals(type)) {
				add(mainFrame.resultsItem13, mainFrame.resultsItem14, mainFrame.resultsItem15);
				menu.addSeparator();
				add(mainFrame.resultsItem10, mainFrame.resultsItem11, mainFrame.resultsItem12);
			} else if (ComponentType.DEPTH_AREA.equals(type)) {
				add(mainFrame.resultsItem9, mainFrame.resultsItem8, mainFrame.peakFlowSummaryItem);
				mainFrame.selectPointMenu.removeAll();
				mainFrame.selectPointMenu.add(mainFrame.selectPointItem1);
				mainFrame.selectPointMenu.add(mainFrame.selectPointItem2);
				mainFrame.selectPointMenu.add(mainFrame.selectPointItem3);
				add(mainFrame.selectPointMenu);
			} else if (ComponentType.FREQUENCY_ANALYSIS.equals(type) || ComponentType.ENSEMBLE_ANALYSIS.equals(type)) {
				// the global summary shows the elements' frequency curves, or their members' peaks
				add(mainFrame.resultsItem1);
				if (ComponentType.ENSEMBLE_ANALYSIS.equals(type)) {
					// an ensemble element's graph and time-series table show its members' outflows
					add(mainFrame.resultsItem2, mainFrame.resultsItem4);
				}
			}
			menu.addSeparator();
		}
		add(mainFrame.graphPropsItem);
		new ResultsItemsTask(mainFrame, runState).run();
		menu.revalidate();
		mainFrame.explorerPanel.showResults(runState, mainFrame.resultsList);
	}

	private void add(JMenuItem... items) {
		for (JMenuItem item : items) {
			mainFrame.resultsMenu.add(item);
			mainFrame.resultsList.add(item);
		}
	}
}
