package hms.model.basin.settings;

import hms.model.basin.Basin;

/**
 * A basin's record of the terrain it is built on: the name of the terrain data and the coordinate
 * reference system the basin works in (getFilePath; TerrainData keeps one day directory of grids
 * per such system). TerrainData resets the record of every basin on its terrain before it
 * recomputes grids and refreshes it afterwards, when the compute did not fail: the refresh tells
 * the basin's listeners that the basin changed.
 */
public class ModelRecord {
    private final Basin basin;
    private String name = "";
    private String filePath = "";

    public ModelRecord(Basin basin) {
        this.basin = basin;
    }

    /** The basin whose record this is. */
    public Basin getBasin() {
        return basin;
    }

    /** The name of the terrain data the basin uses. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    /** The basin's coordinate reference system. */
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath == null ? "" : filePath;
    }

    /**
     * The terrain grids are about to be recomputed. The basin's events are not held: a compute
     * that fails never comes to the refresh.
     */
    public void reset() {
    }

    /** The terrain grids are recomputed: the basin's listeners hear that it changed. */
    public void refresh() {
        basin.fireBasinChanged();
    }
}
