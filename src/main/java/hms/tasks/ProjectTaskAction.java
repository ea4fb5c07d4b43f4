package hms.tasks;

import hms.ErrorProcessor;
import hms.copy.CountTask;
import hms.gui.DataDialog;
import hms.model.Project;
import hms.model.data.ModelRegistry;
import hms.model.element.ComponentType;

import java.util.concurrent.Callable;

/**
 * Computes the project's compute of the given kind and name (LocationDialogTask after its compute
 * window opened; BasinLoadCloseTask in a batch). Its result is the compute's: 0 when it computed,
 * negative when not; the compute window of that name is told of it.
 */
public class ProjectTaskAction implements Callable<Integer> {

    private final String type;
    private final String name;
    private final String title;
    private final boolean flag;

    /**
     * @param type the compute's kind, the name of its {@link ComponentType}
     * @param name the compute's name
     * @param title what the caller shows for it
     * @param flag the caller's option, kept with the task
     */
    public ProjectTaskAction(String type, String name, String title, boolean flag) {
        this.type = type;
        this.name = name;
        this.title = title;
        this.flag = flag;
    }

    @Override
    public Integer call() throws Exception {
        Project project = ModelRegistry.getProject();
        if (project == null) {
            return -1;
        }
        int result;
        try {
            // CountTask's kinds: 0 run, 1 optimization trial, 2 depth-area analysis, 3 forecast
            result = switch (ComponentType.valueOf(type)) {
                case RUN -> (Integer) new CountTask(project, name, 0).call();
                case TRIAL -> (Integer) new CountTask(project, name, 1).call();
                case DEPTH_AREA -> (Integer) new CountTask(project, name, 2).call();
                case FORECAST -> (Integer) new CountTask(project, name, 3).call();
                case MONTE_CARLO -> project.getMonteCarloManager().getAnalysis(name).compute();
                case FREQUENCY_ANALYSIS -> project.getFrequencyAnalysisManager().getAnalysis(name).compute();
                case ENSEMBLE_ANALYSIS -> project.getEnsembleAnalysisManager().getAnalysis(name).compute();
            };
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
            result = -1;
        }
        DataDialog.computeEnded(name, result);
        return result;
    }
}
