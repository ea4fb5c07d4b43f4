package hms.model.basin;

import hms.model.TimeStep;
import hms.model.basin.loss.LossState;
import hms.model.basin.routing.RoutingState;
import hms.model.basin.storage.StorageComponent;
import hms.model.basin.surface.ElementSurface;
import hms.model.basin.surface.SurfaceComponent;
import hms.model.basin.surface.SurfaceDistribution;

/**
 * One step of a SubbasinModel's impervious area: the water coming in passes the snow state
 * (routing), then the surface holds it, the loss state taking in what the surface lets through.
 * The states are handed over fresh at the start of each step (initialize).
 */
class SolverStep
{
	final SubbasinModel owner;
	private StorageComponent storage;
	private RoutingState routing;
	private SurfaceComponent surface;
	private LossState loss;

	SolverStep( SubbasinModel owner )
	{
		this.owner = owner;
	}

	void initialize( StorageComponent storage, RoutingState routing, SurfaceComponent surface, LossState loss )
	{
		this.storage = storage;
		this.routing = routing;
		this.surface = surface;
		this.loss = loss;
	}

	/**
	 * Computes the step from the inflow (M3/S over the subbasin's area): its depth over the step
	 * (1 MM on KM2 is 1000 M3) passes the routing state and is held by the surface, whose storage
	 * depth is then the model's; 0, or the surface's negative status.
	 */
	int compute( TimeStep tw, double inflow )
	{
		double seconds = tw.getIntervalMinutes() * 60.0;
		double area = owner.getBasinArea();
		double depth = area > 0.0 ? routing.route( inflow ) * seconds / ( area * 1000.0 ) : 0.0;
		int status = 0;
		if ( surface instanceof ElementSurface element )
			status = element.route( tw, depth, loss );
		else if ( surface instanceof SurfaceDistribution cells )
			status = cells.route( tw, depth, loss );
		if ( status < 0 )
			return status;
		owner.setStorageDepth( surface.getTotalDepth() );
		return 0;
	}
}
