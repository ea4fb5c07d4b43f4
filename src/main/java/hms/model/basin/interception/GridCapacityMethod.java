package hms.model.basin.interception;

/**
 * A capacity method that reads the capacity from a storage capacity grid of the project (named
 * by the canopy's capacity grid).
 */
public abstract class GridCapacityMethod extends CapacityMethod
{
	private String gridReference = "";

	protected GridCapacityMethod()
	{
		super( null );
	}

	/** The name of the storage capacity grid. */
	public String getGridReference()
	{
		return gridReference;
	}

	public void setGridReference( String name )
	{
		gridReference = name == null ? "" : name;
	}
}
