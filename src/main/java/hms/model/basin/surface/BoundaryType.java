package hms.model.basin.surface;

import hms.Messages;

/**
 * The ways a surface method limits its infiltration rate, each with an internal name that
 * getName returns and fromName matches (ignoring case): no limit, the Pak and Lee burn method, a
 * percent time series of an initial rate, or a fixed rate. UNDEFINED stands for a name that
 * matches none.
 */
public enum BoundaryType
{
	NONE("None"),
	PAK_LEE("Pak and Lee"),
	TIME_SERIES("Time Series"),
	FIXED("Fixed"),
	UNDEFINED("Undefined");

	private final String internalName;

	BoundaryType( String internalName )
	{
		this.internalName = internalName;
	}

	public String getName()
	{
		return internalName;
	}

	@Override
	public String toString()
	{
		return internalName;
	}

	public String getDisplayName()
	{
		return Messages.getString( "BoundaryType_" + name() );
	}

	/** The type whose internal name matches, ignoring case; UNDEFINED when none does. */
	public static BoundaryType fromName( String name )
	{
		for ( BoundaryType t : values() )
		{
			if ( t.internalName.equalsIgnoreCase( name ) )
			{
				return t;
			}
		}
		return UNDEFINED;
	}
}
