package hms.model.basin.surface;

import hms.model.basin.SubbasinBase;

/** A simple surface (or a gridded simple one): the subbasin's surface handler of the method. */
public class SimpleSurface extends SurfaceHandler
{
	public SimpleSurface( SubbasinBase owner )
	{
		super( owner );
	}
}
