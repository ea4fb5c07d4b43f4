package hms.tasks;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;
import hms.model.element.Run;

import java.util.concurrent.Callable;

/**
 * Removes what a simulation run has computed before its settings are shown again (RunDialogTask):
 * the results the run wrote to its store. A run not in the project has none.
 */
public class RunRemoveTask implements Callable {
    /** The name of the run. */
    private final String runName;

    public RunRemoveTask(String runName) {
        this.runName = runName;
    }

    /** @return 0 when the results are removed (or there is no such run); -1 on an error. */
    public Integer execute() {
        try {
            Run run = ModelRegistry.getProject().getRunManager().getRun(runName);
            if (run != null) {
                run.deleteResults();
            }
            return 0;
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
