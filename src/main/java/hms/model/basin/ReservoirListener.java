package hms.model.basin;

import hms.model.basin.hydraulics.HydraulicModel;
import hms.model.basin.reservoir.ReservoirEvent;
import hms.model.basin.reservoir.ReservoirRoute;
import hms.model.basin.reservoir.ReservoirSediment;

/**
 * A listener on a reservoir element (002 Reservoir): told when the route or the sediment method is
 * set or updated, when a hydraulic structure of the route changes, on route events, and when the
 * reservoir is removed. It registers on the reservoir like any element listener; each handler does
 * nothing, and a subclass overrides the ones it needs (003's ElementAdapter hands them to its own).
 */
public class ReservoirListener extends BasinElementListener
{
	public ReservoirListener( BasinElement4 reservoir )
	{
		super( reservoir );
	}

	public void routeSet( ReservoirRoute route )
	{
	}

	public void routeUpdated( ReservoirRoute route )
	{
	}

	public void sedimentSet( ReservoirSediment sediment )
	{
	}

	public void sedimentUpdated( ReservoirSediment sediment )
	{
	}

	/** A hydraulic structure (outlet, spillway, dam top ...) of the reservoir changed. */
	public void hydraulicsChanged( HydraulicModel structure )
	{
	}

	public void reservoirEvent( ReservoirEvent event )
	{
	}

	public void removed()
	{
	}
}
