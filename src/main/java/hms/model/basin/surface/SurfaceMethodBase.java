package hms.model.basin.surface;

import hms.model.basin.BasinLink;
import hms.model.basin.greenampt.LossCalculation;
import hms.model.basin.greenampt.LossRateMethod;

import java.time.LocalDateTime;

/**
 * Base of the surface methods of a subbasin: the water held in surface storage, what one step
 * routes out of it (runoff, the supply taken from storage, the demand storage could not meet and
 * the excess above capacity), and the loss model of the subbasin's loss method, which computes
 * the loss on the stored water.
 */
public abstract class SurfaceMethodBase
{
	/** The subbasin the surface belongs to. */
	protected BasinLink link;

	/** Surface runoff of the last step. */
	protected double runoff;

	/** The part of the step's demand met from storage. */
	protected double storageSupply;

	/** The part of the step's demand that storage did not meet. */
	protected double remainingDemand;

	/** True when storage meets the demand even when the demand is deferred. */
	protected boolean meetDemandFromStorage;

	/** True when the demand is met after the loss rather than from storage first. */
	private boolean demandDeferred;

	/** The water in surface storage at the start of the step. */
	private double storage;

	/** The storage above capacity at the end of the last step. */
	private double excess;

	protected SurfaceMethodBase( BasinLink link )
	{
		this.link = link;
	}

	/** A copy of the other method's settings for the subbasin; the state starts empty. */
	protected SurfaceMethodBase( SurfaceMethodBase copy, BasinLink link )
	{
		this( link );
		this.meetDemandFromStorage = copy.meetDemandFromStorage;
		this.demandDeferred = copy.demandDeferred;
	}

	/**
	 * Routes surface storage for one step.
	 *
	 * @return negative on an error, 0 on success
	 */
	public abstract int routeStorage( LocalDateTime currentDate, double precipitation, double inflow,
		double supplyDemand );

	/** The loss model of the subbasin's loss method; null when it has none yet. */
	protected LossCalculation getLossCalculation()
	{
		LossRateMethod method = link == null ? null : link.getLossMethod();
		return method == null ? null : method.getState();
	}

	public double getStorage()
	{
		return storage;
	}

	public void setStorage( double storage )
	{
		this.storage = storage;
	}

	public boolean isDemandDeferred()
	{
		return demandDeferred;
	}

	public void setDemandDeferred( boolean deferred )
	{
		this.demandDeferred = deferred;
	}

	public void setMeetDemandFromStorage( boolean meet )
	{
		this.meetDemandFromStorage = meet;
	}

	public double getExcess()
	{
		return excess;
	}

	protected void setExcess( double excess )
	{
		this.excess = excess;
	}

	public double getRunoff()
	{
		return runoff;
	}

	public double getStorageSupply()
	{
		return storageSupply;
	}

	public double getRemainingDemand()
	{
		return remainingDemand;
	}
}
