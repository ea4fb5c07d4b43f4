package hms.model.basin.types;

/**
 * The soil texture classes. UNDEFINED is never offered. The internal string, which the soil-type
 * chooser shows and reads back, is the constant's name.
 */
public enum SoilType
{
	UNDEFINED,
	SAND,
	LOAMY_SAND,
	SANDY_LOAM,
	LOAM,
	SILT_LOAM,
	SILT,
	SANDY_CLAY_LOAM,
	CLAY_LOAM,
	SILTY_CLAY_LOAM,
	SANDY_CLAY,
	SILTY_CLAY,
	CLAY;

	public String toInternalString()
	{
		return name();
	}

	/** The constant whose internal string matches, ignoring case; UNDEFINED for any other text. */
	public static SoilType fromInternalString( String text )
	{
		for ( SoilType value : values() )
		{
			if ( value.toInternalString().equalsIgnoreCase( text ) )
			{
				return value;
			}
		}
		return UNDEFINED;
	}
}
