package hms.terrain;

import hms.model.Project;
import hms.model.ProjectAdapter;

/**
 * Keeps a terrain attached to its project's events for as long as the terrain is open; the
 * terrain detaches it when it closes.
 */
public class TerrainWatcher extends ProjectAdapter {

    private final TerrainData terrain;

    public TerrainWatcher(TerrainData terrain, Project project) {
        super(project);
        this.terrain = terrain;
    }

    public TerrainData getTerrain() {
        return terrain;
    }
}
