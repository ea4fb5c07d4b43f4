package hms.tasks;

/**
 * Computes one compute of a batch (LoadItemsTask) after its compute window opened, as
 * {@link DataTaskAction} does; a negative result makes the batch close that window.
 */
public class DataLoadCloseTask extends DataTaskAction {

    /**
     * @param name the compute's name
     * @param verbose the batch's verbose option, kept with the task
     */
    public DataLoadCloseTask(String name, boolean verbose) {
        super(name, name, verbose);
    }
}
