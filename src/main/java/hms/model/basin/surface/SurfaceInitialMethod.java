package hms.model.basin.surface;

import hms.model.basin.canopy.BasinMethod;

/**
 * How a subbasin's surface gives its initial storage: as a percent of the storage capacity or as
 * a depth. Each is one of the initial methods the surface tab's chooser lists (BasinMethod).
 */
public enum SurfaceInitialMethod
{
	PERCENT( BasinMethod.PERCENT ),
	DEPTH( BasinMethod.DEPTH );

	private final BasinMethod method;

	SurfaceInitialMethod( BasinMethod method )
	{
		this.method = method;
	}

	public BasinMethod getMethod()
	{
		return method;
	}

	/** The name the chooser lists the method under. */
	public String getName()
	{
		return method.getName();
	}
}
