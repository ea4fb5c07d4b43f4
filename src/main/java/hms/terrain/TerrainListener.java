package hms.terrain;

/**
 * Told about changes to a TerrainData: renamed, described, vertical units changed, grids
 * recomputed or failed, solar shading done, and closed.
 */
public interface TerrainListener {

    void onNameChanged(String oldName, String newName);

    void onDescriptionChanged(String description);

    void onVerticalUnitsChanged(VerticalUnits units);

    void onTerrainChanged();

    void onTerrainFailed();

    void onSolarShadingDone();

    void onClose();
}
