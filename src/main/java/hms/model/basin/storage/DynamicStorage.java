package hms.model.basin.storage;

import hms.model.basin.SubbasinBase;

/** A dynamic canopy: the subbasin's storage handler of the method. */
public class DynamicStorage extends StorageHandler
{
	public DynamicStorage( SubbasinBase owner )
	{
		super( owner );
	}
}
