package hms.gui.actions2;

import hms.model.deptharea.DepthAreaAnalysis;

/**
 * The main window's hold on one depth-area analysis of the project (one per analysis, kept while
 * the project is open): it answers for the analysis by its current name until it is detached.
 */
class DepthAreaAnalysisListener {
	final MainFrame mainFrame;
	private DepthAreaAnalysis analysis;
	private String name;

	DepthAreaAnalysisListener(MainFrame mainFrame, DepthAreaAnalysis analysis) {
		this.mainFrame = mainFrame;
		this.analysis = analysis;
		this.name = analysis.getName();
	}

	/** The analysis's name; the name it had when detached once it is let go. */
	String getName() {
		DepthAreaAnalysis a = analysis;
		return a != null ? a.getName() : name;
	}

	/** Lets go of the analysis. */
	void detach() {
		DepthAreaAnalysis a = analysis;
		if (a != null)
			name = a.getName();
		analysis = null;
	}
}
