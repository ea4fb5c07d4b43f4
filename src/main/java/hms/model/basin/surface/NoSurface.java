package hms.model.basin.surface;

import hms.model.basin.SubbasinBase;

/** No surface: the subbasin's surface handler of the method. */
public class NoSurface extends SurfaceHandler
{
	public NoSurface( SubbasinBase owner )
	{
		super( owner );
	}
}
