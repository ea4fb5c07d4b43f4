package hms.model.element;

/**
 * Listener of the project's snapshots: one added, removed or changed; dispose when the list goes.
 */
public interface SnapshotManagerListener {

    void dispose();

    void snapshotAdded(Snapshot snapshot);

    void snapshotRemoved(Snapshot snapshot);

    void snapshotChanged(Snapshot snapshot);
}
