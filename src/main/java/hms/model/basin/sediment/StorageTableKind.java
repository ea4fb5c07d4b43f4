package hms.model.basin.sediment;

import hms.Messages;

import java.util.List;

/**
 * How a reservoir's storage is given: which paired-data tables together describe storage,
 * elevation, area and outflow. Each kind names its tables; the ones with both an area table and
 * another storage or outflow table let the user pick the primary one (getTableTypes).
 * UNSPECIFIED_TABLE is a reservoir with no storage method chosen yet. The label is the text of
 * the kind's message key, the one the reservoir editors list and compare (ElementReservoir_Store_*).
 */
public enum StorageTableKind
{
	STORAGE_OUTFLOW("ElementReservoir_Store_SO", OutflowTableType.STORAGE_OUTFLOW),
	ELEVATION_STORAGE("ElementReservoir_Store_ES", OutflowTableType.ELEVATION_STORAGE),
	ELEVATION_AREA("ElementReservoir_Store_EA", OutflowTableType.ELEVATION_AREA),
	ELEVATION_STORAGE_AREA("ElementReservoir_Store_ESA", OutflowTableType.ELEVATION_STORAGE, OutflowTableType.ELEVATION_AREA),
	ELEVATION_STORAGE_OUTFLOW("ElementReservoir_Store_ESO", OutflowTableType.STORAGE_OUTFLOW, OutflowTableType.ELEVATION_STORAGE),
	ELEVATION_AREA_OUTFLOW("ElementReservoir_Store_EAO", OutflowTableType.ELEVATION_AREA, OutflowTableType.STAGE_FLOW),
	ELEVATION_STORAGE_AREA_OUTFLOW("ElementReservoir_Store_ESAO", OutflowTableType.STORAGE_OUTFLOW,
			OutflowTableType.ELEVATION_STORAGE, OutflowTableType.ELEVATION_AREA),
	UNSPECIFIED_TABLE("Unspecified");

	private final String labelKey;
	private final List<OutflowTableType> tables;

	private StorageTableKind(String labelKey, OutflowTableType... tables)
	{
		this.labelKey = labelKey;
		this.tables = List.of(tables);
	}

	public String getLabel()
	{
		return Messages.get(labelKey);
	}

	/**
	 * The tables that can be primary for this kind: for elevation-storage-area-outflow the
	 * elevation-storage or the elevation-area table, for elevation-area-outflow the elevation-area
	 * or the stage-flow table; for the other kinds the tables the kind is made of.
	 */
	public List<OutflowTableType> getTableTypes()
	{
		if (this == ELEVATION_STORAGE_AREA_OUTFLOW)
			return List.of(OutflowTableType.ELEVATION_STORAGE, OutflowTableType.ELEVATION_AREA);
		return tables;
	}

	/** Whether one of the tables of this kind gives elevation. */
	public boolean hasElevation()
	{
		return tables.contains(OutflowTableType.ELEVATION_STORAGE) || tables.contains(OutflowTableType.ELEVATION_AREA);
	}

	/** Whether one of the tables of this kind gives outflow. */
	public boolean hasOutflow()
	{
		return tables.contains(OutflowTableType.STORAGE_OUTFLOW) || tables.contains(OutflowTableType.STAGE_FLOW);
	}

	/** The kind with this label or constant name; UNSPECIFIED_TABLE when none has it. */
	public static StorageTableKind fromName(String name)
	{
		for (StorageTableKind kind : values())
		{
			if (kind.getLabel().equalsIgnoreCase(String.valueOf(name)) || kind.name().equalsIgnoreCase(String.valueOf(name)))
				return kind;
		}
		return UNSPECIFIED_TABLE;
	}
}
