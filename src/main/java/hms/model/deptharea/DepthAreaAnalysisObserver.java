package hms.model.deptharea;

import hms.model.ModelComponent;
import hms.model.ModelListener;

/**
 * A listener on the project's depth-area analysis manager: told when an analysis is added and
 * when one is removed (by its name). It registers with the manager when made; detach ends that.
 * Subclasses override the callbacks they need.
 */
public class DepthAreaAnalysisObserver extends ModelListener {

    public DepthAreaAnalysisObserver(ModelComponent manager) {
        super(manager);
    }

    public void analysisAdded(DepthAreaAnalysis analysis) {
    }

    public void analysisRemoved(String name) {
    }
}
