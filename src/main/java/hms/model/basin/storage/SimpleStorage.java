package hms.model.basin.storage;

import hms.model.basin.SubbasinBase;

/** A simple canopy (or a gridded simple one): the subbasin's storage handler of the method. */
public class SimpleStorage extends StorageHandler
{
	public SimpleStorage( SubbasinBase owner )
	{
		super( owner );
	}
}
