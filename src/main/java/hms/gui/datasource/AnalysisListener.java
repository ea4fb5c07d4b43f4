package hms.gui.datasource;

import hms.model.deptharea.DepthAreaAnalysis;
import hms.model.deptharea.DepthAreaAnalysisListener;

/** Repaints a depth-area analysis's row when the analysis takes a new name or path. */
class AnalysisListener extends DepthAreaAnalysisListener {
    final DataSourceEntry entry;

    AnalysisListener(DataSourceEntry entry, DepthAreaAnalysis analysis) {
        super(analysis);
        this.entry = entry;
    }

    @Override
    public void analysisChanged(DepthAreaAnalysis analysis) {
        if (entry.changeSupport != null) {
            entry.changeSupport.firePropertyChange("analysis", null, analysis.getName());
        }
    }
}
