package hms.tasks;

import hms.ErrorProcessor;
import hms.gui.DepthAreaDialog;
import hms.model.Project;
import hms.model.data.ModelRegistry;
import hms.model.deptharea.DepthAreaAnalysis;

import java.util.concurrent.Callable;

/**
 * Computes the named depth-area analysis of the open project (ImportAllTask). An analysis that
 * already has results is computed again only with replace; otherwise its results are kept. Gives
 * the compute's result (0 done), or -1 when there is no such analysis or the compute failed. The
 * analysis's open compute window is told when the compute is done.
 */
public class DepthAreaComputeTask implements Callable<Integer> {

    private final String name;
    private final boolean replace;

    public DepthAreaComputeTask(String name, boolean replace) {
        this.name = name;
        this.replace = replace;
    }

    @Override
    public Integer call() throws Exception {
        int result;
        try {
            Project project = ModelRegistry.getProject();
            DepthAreaAnalysis analysis = project == null ? null
                    : project.getDepthAreaAnalysisManager().getAnalysis(name, false);
            if (analysis == null) {
                result = -1;
            } else if (!replace && analysis.hasResults()) {
                result = 0;
            } else {
                result = analysis.compute();
            }
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
            result = -1;
        }
        DepthAreaDialog.computeEnded(name, result);
        return result;
    }
}
