package hms.terrain;

/**
 * A listener of a terrain manager's events that attaches itself to the manager when made and
 * detaches on close. The event methods do nothing here; subclasses override the ones they need.
 */
public class TerrainAdapter {

    private TerrainManager manager;

    public TerrainAdapter(TerrainManager manager) {
        this.manager = manager;
        if (manager != null) {
            manager.addTerrainListener(this);
        }
    }

    /** Detaches from the manager; later calls do nothing. */
    public void close() {
        if (manager != null) {
            manager.removeTerrainListener(this);
            manager = null;
        }
    }

    /** A terrain was added to the manager. */
    public void terrainOpened(Terrain terrain) {
    }

    /** A terrain now has a new name; oldName is the one it had. */
    public void terrainRenamed(Terrain terrain, String oldName) {
    }

    /** A terrain was taken out of the manager. */
    public void terrainRemoved(Terrain terrain) {
    }
}
