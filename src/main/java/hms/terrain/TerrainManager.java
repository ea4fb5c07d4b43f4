package hms.terrain;

/**
 * Holds the terrains of a project and tells its listeners when a terrain is opened (added),
 * renamed or removed.
 */
public interface TerrainManager {

    void addTerrainListener(TerrainAdapter listener);

    void removeTerrainListener(TerrainAdapter listener);
}
