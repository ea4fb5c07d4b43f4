package hms.model.basin;

import hms.base.element.ElementDefinition;
import hms.model.TimeStep;
import hms.model.basin.baseflow.BaseflowParameters;
import hms.model.basin.greenampt.LossRateMethod;
import hms.model.basin.loss.LossComponent;
import hms.model.basin.routing.RoutingComponent;
import hms.model.basin.storage.StorageComponent;
import hms.model.basin.surface.SurfaceComponent;
import hms.util.TimeConverter;

/**
 * The subbasin SubbasinModel builds on: a subbasin element made from an element definition,
 * whose own step code (SubbasinElement) computes each period's precipitation, snow, canopy,
 * surface, loss, transform and baseflow. It keeps the components its method handlers are made
 * for (the update methods; the results are then out of date), the length of the step being
 * computed (beginTimeStep), and leaves the state figures a handler keeps between steps to the
 * model.
 */
public abstract class SubbasinBase extends SubbasinElement
{
	private StorageComponent storageComponent;
	private SurfaceComponent surfaceComponent;
	private LossComponent lossComponent;
	private RoutingComponent routingComponent;
	/** The length of the step being computed, in seconds (beginTimeStep). */
	private double stepSeconds;
	private boolean active = true;

	protected SubbasinBase( ElementDefinition item )
	{
		super( item.getName(), item.getIndex(), 0, item.getBasin(), 0.0, 0.0, 0.0, 0.0 );
	}

	public int updateStorageHandler( StorageComponent storage )
	{
		storageComponent = storage;
		upToDate = false;
		return 0;
	}

	public int updateSurfaceHandler( SurfaceComponent surface )
	{
		surfaceComponent = surface;
		upToDate = false;
		return 0;
	}

	public int updateLossHandler( LossComponent component )
	{
		lossComponent = component;
		upToDate = false;
		return 0;
	}

	public void updateRoutingHandler( RoutingComponent routing )
	{
		routingComponent = routing;
		upToDate = false;
	}

	public abstract void updateBaseflowHandler( BaseflowParameters parameters );

	/** The baseflow of the step (M3/S). */
	public abstract double getBaseflowRate();

	/** A step of the given length (seconds) begins. */
	public void beginTimeStep( double seconds )
	{
		stepSeconds = seconds;
	}

	/** The length of the step being computed, in minutes. */
	public int getStepMinutes()
	{
		return (int)Math.round( stepSeconds / 60.0 );
	}

	/** An inactive subbasin leaves its steps uncomputed (routeTimeStep). */
	public void setActive( boolean state )
	{
		active = state;
	}

	/** The water (MM or IN) the subbasin's loss method took in over the step computed last. */
	public double getPercolation()
	{
		LossRateMethod method = getLossMethod();
		return method == null ? 0.0 : method.getPercolation();
	}

	/** The subbasin as one cell of its whole area, as a loss-rate method computes on it. */
	public BasinElement5 getAreaCell()
	{
		return new BasinElement5( null, 0, 0, getBasinArea() );
	}

	public abstract double getStorageDepth();

	public abstract void setStorageDepth( double d );

	public abstract double getOutflowRate();

	public abstract void setOutflowRate( double outflowRate );

	public abstract double getEvaporation();

	public abstract void setEvaporation( double evaporation );

	public abstract double getChannelStorage();

	public abstract void setChannelStorage( double value );

	public abstract double getTempStorage();

	public abstract void setTempStorage( double value );

	public abstract double getPendingFlow();

	public abstract void setPendingFlow( double m3s );

	public abstract double getRoutedFlow();

	public abstract void setRoutedFlow( double outflowRate );

	public abstract double getLagFlow();

	public abstract void setLagFlow( double value );

	public abstract double getReservoirVolume();

	public abstract void setReservoirVolume( double value );

	public abstract double getBankStorage();

	public abstract void setBankStorage( double bankStorage );

	public abstract double getGroundwaterDepth();

	public abstract void setGroundwaterDepth( double value );

	public abstract double getLoss();

	public abstract void setLoss( double value );

	/**
	 * Computes the step (the element's current period, ending at the step's end) through the
	 * subbasin's own step code, and keeps its outflow as the outflow rate: 0, or -1 when it failed.
	 */
	public int routeTimeStep( TimeStep tw )
	{
		if ( !active )
			return 0;
		int period = getIntervalIndex();
		if ( computePeriodData( period, TimeConverter.toHecTime( tw.getEnd() ), tw.getIntervalMinutes() ) == ComputeState.FAILED )
			return -1;
		setOutflowRate( getOutflow().getValue( period ) );
		return 0;
	}

	/** The subbasin's area (KM2 or MI2). */
	public double getBasinArea()
	{
		return getArea().getHecValue().value();
	}

	/**
	 * The water coming onto the subbasin over the step computed last, as a flow: the precipitation
	 * (after snow and canopy) on its area (1 MM on KM2 is 1000 M3, 1 IN on MI2 is 2,323,200 FT3); 0
	 * before the period was computed.
	 */
	public double getInflowRate()
	{
		double[] depths = getPeriodDepths( getIntervalIndex() );
		if ( depths == null || stepSeconds <= 0.0 )
			return 0.0;
		double unitVolume = getUnitSystem() == 1 ? getBasinArea() * 27878400.0 / 12.0 : getBasinArea() * 1000.0;
		return depths[0] * unitVolume / stepSeconds;
	}
}
