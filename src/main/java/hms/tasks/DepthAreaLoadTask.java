package hms.tasks;

import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.data.ModelRegistry;
import hms.model.deptharea.DepthAreaAnalysis;

import java.util.concurrent.Callable;

/**
 * Makes the named depth-area analysis the selected one of the open project before its compute
 * (ImportAllTask). 0 when the analysis is there and ready to compute (its run is in the project
 * and it names an element), -1 otherwise.
 */
public class DepthAreaLoadTask implements Callable<Integer> {

    private final String name;

    public DepthAreaLoadTask(String name) {
        this.name = name;
    }

    @Override
    public Integer call() throws Exception {
        try {
            Project project = ModelRegistry.getProject();
            if (project == null) {
                return -1;
            }
            DepthAreaAnalysis analysis = project.getDepthAreaAnalysisManager().getAnalysis(name, true);
            return analysis != null && analysis.isReady() ? 0 : -1;
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
            return -1;
        }
    }
}
