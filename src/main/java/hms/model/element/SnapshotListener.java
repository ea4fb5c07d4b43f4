package hms.model.element;

import hec.heclib.util.HecTime;

/**
 * Listener of one snapshot: its time, description, run and basin changed; dispose when the
 * snapshot goes.
 */
public interface SnapshotListener {

    void dispose();

    void timeChanged(HecTime time);

    void descriptionChanged(String description);

    void runIdChanged(String runId);

    void basinNameChanged(String basinName);
}
