package hms.model.project;

import hms.model.Project;
import hms.model.element.Run;

/**
 * Computes a simulation run of the project by name, as an analysis computes its member runs.
 */
public class RunExecutor {
    private final Project project;

    public RunExecutor(Project project) {
        this.project = project;
    }

    /**
     * Computes the run of that name (the run tells its result listeners itself, so notify adds
     * nothing here). True when the run computed, false when it failed or the project has no run
     * of that name.
     */
    public boolean compute(String runName, boolean notify) {
        Run run = project.getRunManager().getRun(runName);
        return run != null && run.compute() == 0;
    }
}
