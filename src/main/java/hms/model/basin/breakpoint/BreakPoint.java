package hms.model.basin.breakpoint;

/**
 * A named break point of a basin model: a place on the basin map (x, y in the map's
 * coordinates) where an element may later be created, with a description.
 */
public class BreakPoint
{
	private String name;
	private String description;
	private final double x;
	private final double y;

	public BreakPoint( String name, String description, double x, double y )
	{
		this.name = name;
		this.description = description == null ? "" : description;
		this.x = x;
		this.y = y;
	}

	public String getName()
	{
		return name;
	}

	void setName( String name )
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription( String description )
	{
		this.description = description == null ? "" : description;
	}

	public double getX()
	{
		return x;
	}

	public double getY()
	{
		return y;
	}
}
