package hms.model.basin.lossrate;

/**
 * The parameters of the deficit and constant loss method, each with the name its block of a basin
 * file and its editor rows use, and a short name for narrow table columns.
 */
public enum DeficitConstantParameter
{
	INITIAL_DEFICIT( "Initial Deficit", "Initial" ),
	MAXIMUM_DEFICIT( "Maximum Deficit", "Maximum" ),
	PERCOLATION_RATE( "Constant Rate", "Constant" ),
	PERCENT_IMPERVIOUS( "Percent Impervious Area", "Impervious" );

	private final String name;
	private final String shortName;

	DeficitConstantParameter( String name, String shortName )
	{
		this.name = name;
		this.shortName = shortName;
	}

	/** The parameter's key: its short name when abbreviated, its full name otherwise. */
	public String getKey( boolean abbreviated )
	{
		return abbreviated ? shortName : name;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
