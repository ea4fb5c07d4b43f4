package hms.model.basin.clark;

/**
 * How a Snyder unit hydrograph gets its standard lag: given as Snyder Tp (STANDARD), or computed
 * by the Fort Worth District regression from the stream length, length to the centroid, weighted
 * slope, percent urban and percent sand (FT_WORTH). toString gives the name the Snyder block of a
 * basin file writes; fromName matches it, ignoring case.
 */
public enum UnitSystem
{
	STANDARD( "Standard" ),
	FT_WORTH( "Fort Worth" );

	private final String internalName;

	UnitSystem( String internalName )
	{
		this.internalName = internalName;
	}

	@Override
	public String toString()
	{
		return internalName;
	}

	/** The method the name gives; STANDARD for any other name, null included. */
	public static UnitSystem fromName( String name )
	{
		for ( UnitSystem method : values() )
		{
			if ( method.internalName.equalsIgnoreCase( name ) )
				return method;
		}
		return STANDARD;
	}
}
