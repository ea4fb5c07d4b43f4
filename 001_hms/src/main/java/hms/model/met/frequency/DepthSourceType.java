package hms.model.met.frequency;

/**
 * Single point precipitation depth sources.
 */
public enum DepthSourceType
{
	POINT_DEPTH("Point Depth"),
	PRECIP_FREQ_GRID("Precipitation-Frequency Grid");
	
	private final String value;
	
	private DepthSourceType(String s)
	{ value = s; }
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString()
	{
		return value;
	}
	public static DepthSourceType fromString(String s)
	{
		if (s.equals(POINT_DEPTH.toString()))
			return POINT_DEPTH;
		else if (s.equals(PRECIP_FREQ_GRID.toString()))
			return PRECIP_FREQ_GRID;
		return null;
	}
}
