package hms.tasks;

import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.data.ModelRegistry;
import hms.model.element.ComponentType;

import java.util.concurrent.Callable;

/**
 * Readies the compute of the given kind and name before its compute window opens
 * (LocationDialogTask, ProgressBatchTask): 0 when the open project holds it, -1 otherwise.
 */
public class BasinTaskAction implements Callable<Integer> {

    private final String type;
    private final String name;

    /**
     * @param type the compute's kind, the name of its {@link ComponentType}
     * @param name the compute's name
     */
    public BasinTaskAction(String type, String name) {
        this.type = type;
        this.name = name;
    }

    @Override
    public Integer call() throws Exception {
        try {
            Project project = ModelRegistry.getProject();
            if (project == null) {
                return -1;
            }
            Object compute = switch (ComponentType.valueOf(type)) {
                case RUN -> project.getRunManager().getRun(name);
                case TRIAL -> project.getOptimizationManager().getOptimization(name);
                case FORECAST -> project.getForecastManager().getForecast(name);
                case DEPTH_AREA -> project.getDepthAreaAnalysisManager().getAnalysis(name, false);
                case MONTE_CARLO -> project.getMonteCarloManager().getAnalysis(name);
                case FREQUENCY_ANALYSIS -> project.getFrequencyAnalysisManager().getAnalysis(name);
                case ENSEMBLE_ANALYSIS -> project.getEnsembleAnalysisManager().getAnalysis(name);
            };
            return compute != null ? 0 : -1;
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
            return -1;
        }
    }
}
