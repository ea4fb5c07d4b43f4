package hms.model.basin.snow;

/**
 * How the albedo of an energy-budget snowpack decays: at a fixed rate, or following an annual
 * pattern. getKey gives the keyword written in the basin file, which fromKey matches (ignoring
 * case).
 */
public enum AlbedoDecayMethod
{
	FIXED_VALUE("Fixed Value"),
	ANNUAL_PATTERN("Annual Pattern");

	private final String key;

	AlbedoDecayMethod( String key )
	{
		this.key = key;
	}

	public String getKey()
	{
		return key;
	}

	/** The method whose keyword matches, ignoring case; FIXED_VALUE when none does. */
	public static AlbedoDecayMethod fromKey( String key )
	{
		for ( AlbedoDecayMethod m : values() )
		{
			if ( m.key.equalsIgnoreCase( key ) )
			{
				return m;
			}
		}
		return FIXED_VALUE;
	}
}
