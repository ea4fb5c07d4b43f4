package hms.model.basin.surface;

import hms.model.basin.SubbasinBase;

/**
 * The handler of a subbasin's surface method: the surface it makes from the component's
 * parameters holds the water in a run (getComponent); its method is the component's.
 */
public class SurfaceHandler
{
	protected final SubbasinBase owner;
	private SurfaceComponent component;

	protected SurfaceHandler( SubbasinBase owner )
	{
		this.owner = owner;
	}

	/** The surface method of the component; null before initialize. */
	public SurfaceMethod getSurfaceType()
	{
		return component == null ? null : component.getSurfaceType();
	}

	public void dispose()
	{
		component = null;
	}

	/**
	 * Makes the surface of the component's parameters (a gridded method's on the subbasin's cells);
	 * with reset, or when the method has changed, anew. 0.
	 */
	public int initialize( SurfaceComponent surface, boolean reset )
	{
		if ( !reset && component != null && component.getSurfaceType() == surface.getSurfaceType() )
			return 0;
		SurfaceMethod method = surface.getSurfaceType();
		if ( !( surface instanceof SurfaceParameters parameters ) || method == SurfaceMethod.NONE )
			component = new ElementSurface( owner, null );
		else if ( method == SurfaceMethod.GRIDDED_SIMPLE || method == SurfaceMethod.GRIDDED_DYNAMIC )
			component = new SurfaceDistribution( owner, parameters );
		else
			component = new ElementSurface( owner, parameters );
		return 0;
	}

	public SurfaceComponent getComponent()
	{
		return component;
	}
}
