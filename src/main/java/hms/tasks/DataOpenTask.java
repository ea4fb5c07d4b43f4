package hms.tasks;

/**
 * Readies one compute of a batch (LoadItemsTask) before its compute window opens: 0 when the
 * project holds the compute of that name, -1 otherwise (as {@link SubTaskAction}).
 */
public class DataOpenTask extends SubTaskAction {

    public DataOpenTask(String name) {
        super(name);
    }
}
