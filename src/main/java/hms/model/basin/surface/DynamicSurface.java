package hms.model.basin.surface;

import hms.model.basin.SubbasinBase;

/** A dynamic surface (or a gridded dynamic one): the subbasin's surface handler of the method. */
public class DynamicSurface extends SurfaceHandler
{
	public DynamicSurface( SubbasinBase owner )
	{
		super( owner );
	}
}
