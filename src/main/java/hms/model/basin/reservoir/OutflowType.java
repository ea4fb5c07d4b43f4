package hms.model.basin.reservoir;

/**
 * The kind of storage table a reservoir's route computes its pool by: storage-outflow alone, or an
 * elevation relation with storage, area and outflow columns. Sediment that updates the
 * reservoir's capacity needs an elevation column (SedimentMethod.validate).
 */
public enum OutflowType {
	STORAGE_OUTFLOW,
	ELEVATION_STORAGE_OUTFLOW,
	ELEVATION_AREA_OUTFLOW,
	ELEVATION_AREA,
	ELEVATION_STORAGE,
	ELEVATION_STORAGE_AREA,
	ELEVATION_STORAGE_AREA_OUTFLOW,
	UNSPECIFIED_TABLE
}
