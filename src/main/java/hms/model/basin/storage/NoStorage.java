package hms.model.basin.storage;

import hms.model.basin.SubbasinBase;

/** No canopy: the subbasin's storage handler of the method. */
public class NoStorage extends StorageHandler
{
	public NoStorage( SubbasinBase owner )
	{
		super( owner );
	}
}
