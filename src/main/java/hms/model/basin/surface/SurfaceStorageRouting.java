package hms.model.basin.surface;

import hms.model.TimeStep;
import hms.model.basin.BasinLink;
import hms.model.basin.greenampt.LossCalculation;

import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * The simple or dynamic surface of a subbasin in a run (SurfaceMethod.SIMPLE, DYNAMIC; the dynamic
 * surface tab is 001 SurfaceInfiltrationPanel): surface storage, starting at its initial percent
 * of the capacity, gives up the step's evaporation demand and fills with the step's precipitation and inflow; the subbasin's loss method
 * takes in the stored
 * water offered to it, at most the infiltration limit's rate (none, Pak and Lee burn limit, or the
 * percent time series) times the step; what the loss does not take stays in storage, and storage
 * above the capacity is the step's runoff. A gridded surface routes each cell of the subbasin
 * through its own storage, with the capacity its grid gives at the cell.
 */
public class SurfaceStorageRouting extends SurfaceMethodBase implements LimiterOwner
{
	/** The storage capacity (MM or IN). */
	private final double capacity;

	/** The surface's infiltration limit; null for none. */
	private final InfiltrationLimit limit;

	/** The step of the run in minutes. */
	private final int interval;

	/** The loss model the stored water infiltrates through; null for none (nothing infiltrates). */
	private LossCalculation loss;

	/** The day whose limit table was loaded last. */
	private LocalDate tableDay;

	/** The water the loss took in during the last step. */
	private double infiltration;

	public SurfaceStorageRouting( BasinLink link, SurfaceParameters parameters, int intervalMinutes )
	{
		this( link, parameters, intervalMinutes,
			parameters.getValue( SurfaceStorageParameter.STORAGE_CAPACITY.getInternalName(), 0.0 ) );
	}

	/** The storage of one grid cell of a gridded surface, holding at most the cell's capacity. */
	public SurfaceStorageRouting( BasinLink link, SurfaceParameters parameters, int intervalMinutes, double capacity )
	{
		super( link );
		interval = intervalMinutes;
		this.capacity = capacity;
		setStorage( capacity
			* parameters.getValue( SurfaceStorageParameter.INITIAL_STORAGE_PERCENT.getInternalName(), 0.0 ) / 100.0 );
		limit = parameters.getInfiltrationLimit( this );
		if ( limit != null )
			limit.updateScale();
	}

	@Override
	public BasinLink getElement()
	{
		return link;
	}

	/** Sets the loss model the run computes the subbasin's loss with. */
	public void setLoss( LossCalculation loss )
	{
		this.loss = loss;
	}

	/** The loss model the stored water infiltrates through; null for none. */
	public LossCalculation getLoss()
	{
		return loss;
	}

	/** The water (MM or IN) the loss took in from storage during the last step. */
	public double getInfiltration()
	{
		return infiltration;
	}

	@Override
	public int routeStorage( LocalDateTime currentDate, double precipitation, double inflow, double supplyDemand )
	{
		runoff = 0.0;
		// the stored water first meets the evaporation demand; what it cannot meet remains
		storageSupply = Math.min( getStorage(), Math.max( supplyDemand, 0.0 ) );
		remainingDemand = supplyDemand - storageSupply;
		infiltration = 0.0;
		double water = getStorage() - storageSupply + inflow + precipitation;
		double offered = water;
		if ( limit != null )
		{
			LocalDateTime start = currentDate.minusMinutes( interval );
			if ( !start.toLocalDate().equals( tableDay ) )
			{
				limit.loadRateTable( TimeStep.of( start, interval ) );
				tableDay = start.toLocalDate();
			}
			double hours = interval / 60.0;
			offered = Math.min( water, limit.rateAt( currentDate, precipitation / hours, inflow ) * hours );
		}
		if ( loss != null )
		{
			int status = loss.computeLoss( currentDate, offered, 0.0 );
			if ( status < 0 )
				return status;
			infiltration = Math.max( offered - loss.getOutflow(), 0.0 );
		}
		double stored = water - infiltration;
		double excess = Math.max( stored - capacity, 0.0 );
		runoff = excess;
		setExcess( excess );
		setStorage( stored - excess );
		return 0;
	}
}
