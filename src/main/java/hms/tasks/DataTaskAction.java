package hms.tasks;

import hms.copy.CountTask;
import hms.gui.DataDialog;
import hms.model.Project;
import hms.model.data.ModelRegistry;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;

import java.util.concurrent.Callable;

/**
 * Computes the project's compute of the given name: of the current compute's kind when the
 * current compute has that name, else the simulation run of that name. Its result is the
 * compute's (0 when it computed, negative when not).
 */
public class DataTaskAction implements Callable<Integer> {

    private final String name;
    private final String title;
    private final boolean flag;

    /**
     * @param name the compute's name
     * @param title what the caller shows for it (the element or the dialog)
     * @param flag the caller's option, kept with the task
     */
    public DataTaskAction(String name, String title, boolean flag) {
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
        ComputeResult current = ModelRegistry.getCurrentCompute();
        ComponentType kind = current != null && current.getName().equals(name) ? current.getComponentType()
                : ComponentType.RUN;
        // CountTask's kinds: 0 run, 1 optimization trial, 2 depth-area analysis, 3 forecast.
        int countType = switch (kind) {
            case TRIAL -> 1;
            case DEPTH_AREA -> 2;
            case FORECAST -> 3;
            default -> 0;
        };
        Integer result = (Integer) new CountTask(project, name, countType).call();
        DataDialog.computeEnded(name, result);
        return result;
    }
}
