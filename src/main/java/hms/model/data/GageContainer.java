package hms.model.data;

/**
 * A gage that an element names, to be added to a gage manager (GageManager.addGage): its name and
 * type, and the gage itself when the element has already found it (the manager it is for is given
 * as the element makes it and not kept).
 */
public class GageContainer
{
	private final String name;
	private final GageType type;
	private final DataGage gage;

	public GageContainer( GageManager manager, String name, GageType type )
	{
		this( manager, name, type, null );
	}

	public GageContainer( GageManager manager, String name, GageType type, DataGage gage )
	{
		this.name = name;
		this.type = type;
		this.gage = gage;
	}

	public String getName()
	{
		return name;
	}

	public GageType getType()
	{
		return type;
	}

	/** The gage found for the name and type; null when it was not looked up or not found. */
	public DataGage getGage()
	{
		return gage;
	}
}
