package hms.model.basin.snow;

/**
 * How an energy-budget snowpack computes its albedo. getKey gives the keyword written in the
 * basin file, which fromKey matches (ignoring case); UNDEFINED stands for a keyword that matches
 * none.
 */
public enum AlbedoMethod
{
	KONDO_AND_YAMAZAKI("Kondo and Yamazaki"),
	UNDEFINED("Undefined");

	private final String key;

	AlbedoMethod( String key )
	{
		this.key = key;
	}

	public String getKey()
	{
		return key;
	}

	/** The method whose keyword matches, ignoring case; UNDEFINED when none does. */
	public static AlbedoMethod fromKey( String key )
	{
		for ( AlbedoMethod m : values() )
		{
			if ( m.key.equalsIgnoreCase( key ) )
			{
				return m;
			}
		}
		return UNDEFINED;
	}
}
