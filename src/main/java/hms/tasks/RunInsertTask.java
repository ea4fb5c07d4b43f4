package hms.tasks;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;
import hms.model.element.Run;
import hms.model.project.RunManager;

import java.util.concurrent.Callable;

/**
 * Puts a simulation run in the project with the description given (RunDialogTask): the run is
 * made when the project has none of that name; a description it already has is replaced only
 * when overwriting. The result says whether the run can compute.
 */
public class RunInsertTask implements Callable {
    private final String runName;
    private final String description;
    private final boolean overwrite;

    public RunInsertTask(String runName, String description, boolean overwrite) {
        this.runName = runName;
        this.description = description;
        this.overwrite = overwrite;
    }

    /**
     * @return 0 when the run names a basin model, a met model and a control specification; -1
     * when it lacks one of them or it could not be made.
     */
    public Integer execute() {
        try {
            RunManager manager = ModelRegistry.getProject().getRunManager();
            Run run = manager.getRun(runName);
            if (run == null) {
                run = manager.createRun(runName);
            }
            if (run == null) {
                return -1;
            }
            if (description != null && (overwrite || run.getDescription().isEmpty())) {
                run.setDescription(description);
            }
            return run.isReady() ? 0 : -1;
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
        }
        return -1;
    }

    @Override
    public Object call() throws Exception {
        return execute();
    }
}
