package hms.model.basin.layout;

/**
 * A named point of a basin's layout that is not an element (a break point, which BreakPoint holds): its name,
 * description and map position. BasinFileManager.writeBreakpoints writes each one as a point of
 * the basin's breakpoints layer.
 */
public class ElementDescriptor
{
	private String name;
	private String description = "";
	private final double x;
	private final double y;

	public ElementDescriptor( String name, double x, double y )
	{
		this.name = name;
		this.x = x;
		this.y = y;
	}

	public String getName()
	{
		return name;
	}

	protected void setName( String name )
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
