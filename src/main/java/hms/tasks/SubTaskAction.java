package hms.tasks;

import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.data.ModelRegistry;
import hms.model.element.ComputeResult;

import java.util.concurrent.Callable;

/**
 * Readies the named compute before ShowDialogTask computes it: 0 when the project holds it (the
 * current compute of that name, or the simulation run of that name), -1 otherwise.
 */
public class SubTaskAction implements Callable<Integer> {

    private final String name;

    public SubTaskAction(String name) {
        this.name = name;
    }

    @Override
    public Integer call() throws Exception {
        try {
            Project project = ModelRegistry.getProject();
            if (project == null) {
                return -1;
            }
            ComputeResult current = ModelRegistry.getCurrentCompute();
            if (current != null && current.getName().equals(name)) {
                return 0;
            }
            return project.getRunManager().getRun(name) != null ? 0 : -1;
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
            return -1;
        }
    }
}
