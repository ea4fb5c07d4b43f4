package hms.model.basin.sediment;

import hms.model.data.PairedDataType;

/**
 * The paired-data tables a reservoir's storage method can be built from, each with the paired
 * data type it lists; its label is that type's name. NONE stands for no table.
 */
public enum OutflowTableType
{
	STORAGE_OUTFLOW(PairedDataType.STORAGE_OUTFLOW_TABLE),
	ELEVATION_STORAGE(PairedDataType.ELEVATION_STORAGE_TABLE),
	ELEVATION_AREA(PairedDataType.ELEVATION_AREA_TABLE),
	STAGE_FLOW(PairedDataType.STAGE_FLOW_TABLE),
	NONE(PairedDataType.UNKNOWN_PD);

	private final PairedDataType pairedDataType;

	private OutflowTableType(PairedDataType pairedDataType)
	{
		this.pairedDataType = pairedDataType;
	}

	public PairedDataType getPairedDataType()
	{
		return pairedDataType;
	}

	public String getLabel()
	{
		return pairedDataType.toString();
	}

	/** The table type with this label or constant name; NONE when none has it. */
	public static OutflowTableType fromName(String name)
	{
		for (OutflowTableType type : values())
		{
			if (type.getLabel().equalsIgnoreCase(String.valueOf(name)) || type.name().equalsIgnoreCase(String.valueOf(name)))
				return type;
		}
		return NONE;
	}

	/** The table type that lists this paired data type; NONE for any other. */
	public static OutflowTableType of(PairedDataType dataType)
	{
		for (OutflowTableType type : values())
		{
			if (type.pairedDataType == dataType)
				return type;
		}
		return NONE;
	}
}
