package hms.model.basin.surface;

import hms.model.TimeStep;
import hms.model.basin.SubbasinBase;
import hms.model.basin.greenampt.LossCalculation;

import java.util.List;

/**
 * The surface of a subbasin (one storage over its area) in a SubbasinModel's run: the simple or
 * dynamic surface storage of the parameters (SurfaceStorageRouting) at the step's length, made at
 * the first step; with no parameters (no surface) the water passes and none is held beyond the
 * water available at the step's start.
 */
public class ElementSurface implements SurfaceComponent
{
	private final SubbasinBase owner;
	private final SurfaceParameters parameters;
	private SurfaceStorageRouting storage;
	private double availableDepth;
	private double inflowRate;
	private boolean active = true;

	public ElementSurface( SubbasinBase owner, SurfaceParameters parameters )
	{
		this.owner = owner;
		this.parameters = parameters;
	}

	@Override
	public void read( List records )
	{
		if ( parameters != null )
			parameters.read( records );
	}

	@Override
	public SurfaceMethod getSurfaceType()
	{
		return parameters == null ? SurfaceMethod.NONE : parameters.getSurfaceType();
	}

	/** A step begins: no inflow yet; the storage is made at the run's first step. */
	@Override
	public void initializeState()
	{
		inflowRate = 0.0;
		if ( storage == null && parameters != null && owner.getStepMinutes() > 0 )
			storage = new SurfaceStorageRouting( owner, parameters, owner.getStepMinutes() );
	}

	@Override
	public void setActive( boolean state )
	{
		active = state;
	}

	/** The water on the surface at the step's start: the storage's. */
	@Override
	public void setAvailableDepth( double depth )
	{
		availableDepth = depth;
		if ( storage != null )
			storage.setStorage( depth );
	}

	/** The water coming onto the surface over the step, as a depth per second. */
	public void setInflowRate( double rate )
	{
		inflowRate = rate;
	}

	/**
	 * The step: the storage takes the depth and the inflow and lets the loss take in what it
	 * offers; 0, or the loss's negative status. An inactive surface holds what it has.
	 */
	public int route( TimeStep tw, double depth, LossCalculation loss )
	{
		if ( !active || storage == null )
			return 0;
		storage.setLoss( loss );
		return storage.routeStorage( tw.getEnd(), depth, inflowRate * tw.getIntervalMinutes() * 60.0, 0.0 );
	}

	@Override
	public double getTotalDepth()
	{
		return storage == null ? availableDepth : storage.getStorage();
	}

	@Override
	public double getPercolationDepth()
	{
		return storage == null ? 0.0 : storage.getInfiltration();
	}
}
