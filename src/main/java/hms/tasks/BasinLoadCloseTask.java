package hms.tasks;

/**
 * Computes one compute of a batch of mixed kinds (ProgressBatchTask) after its compute window
 * opened, as {@link ProjectTaskAction} does; a negative result makes the batch close that window.
 */
public class BasinLoadCloseTask extends ProjectTaskAction {

    public BasinLoadCloseTask(String type, String name, boolean verbose) {
        super(type, name, name, verbose);
    }
}
