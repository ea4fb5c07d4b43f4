package hms.model.basin.snow;

/**
 * The albedo decay pattern chosen for the energy budget snow of a basin: the name (key) of the
 * pattern, null when none is chosen, and the basin whose parameters it belongs to.
 * {@link SnowParameterListener}s made on it hear of that basin's parameter changes.
 */
public class DecayPattern
{
	private final SnowBasin basin;
	private String key;

	DecayPattern( SnowBasin basin )
	{
		this.basin = basin;
	}

	/** The pattern's name, or null when no pattern is chosen. */
	public String getKey()
	{
		return key;
	}

	void setKey( String key )
	{
		this.key = key;
	}

	SnowBasin getBasin()
	{
		return basin;
	}
}
