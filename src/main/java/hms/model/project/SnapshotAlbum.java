package hms.model.project;

import hms.model.element.SnapshotManager;

/**
 * The project's snapshots, kept in its state index (the project name with .stateIndex in the
 * project's basinStates folder); saved with the project, and archived with the state files they
 * manage.
 */
public class SnapshotAlbum extends SnapshotManager {

    public SnapshotAlbum(String path) {
        super(path);
    }

    /** Copies the snapshot file and the state files into the archive's folder; the number that failed. */
    public int archive(String prefix, String directory) {
        return copyStateFiles(prefix, directory);
    }
}
