package hms.model.basin.storage;

import hms.model.basin.SubbasinBase;
import hms.model.basin.interception.GriddingMode;

/**
 * The handler of a subbasin's canopy method: holds the canopy component it was initialized with;
 * its method is the component's.
 */
public class StorageHandler
{
	protected final SubbasinBase owner;
	private StorageComponent component;

	protected StorageHandler( SubbasinBase owner )
	{
		this.owner = owner;
	}

	/** The canopy method of the component; null before initialize. */
	public GriddingMode getMethodType()
	{
		return component == null ? null : component.getMethodType();
	}

	public void dispose()
	{
		component = null;
	}

	/** Takes the component; 0. */
	public int initialize( StorageComponent storage )
	{
		component = storage;
		return 0;
	}

	public StorageComponent getComponent()
	{
		return component;
	}
}
