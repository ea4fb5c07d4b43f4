package hms.model.basin.reservoir;

/** The paired-data tables a reservoir's route reads its storage from (a route's table changed). */
public enum ReservoirTable {
    STORAGE_OUTFLOW,
    ELEVATION_STORAGE,
    ELEVATION_AREA,
    ELEVATION_STORAGE_OUTFLOW
}
