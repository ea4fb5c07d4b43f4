package hms.model.deptharea;

import hms.model.project.ProjectElementObserver;

/**
 * Told when a depth-area analysis changes its name or the path of its file; registered with the
 * analysis when made, until detach.
 */
public class DepthAreaAnalysisListener extends ProjectElementObserver {
    private DepthAreaAnalysis analysis;

    public DepthAreaAnalysisListener(DepthAreaAnalysis analysis) {
        this.analysis = analysis;
        if (analysis != null) {
            analysis.addListener(this);
        }
    }

    /** The analysis took a new name or path; nothing by default. */
    public void analysisChanged(DepthAreaAnalysis analysis) {
    }

    @Override
    public void detach() {
        if (analysis != null) {
            analysis.removeListener(this);
            analysis = null;
        }
    }
}
