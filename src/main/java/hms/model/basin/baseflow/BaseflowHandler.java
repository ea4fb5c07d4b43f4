package hms.model.basin.baseflow;

import hms.model.TimeStep;
import hms.model.basin.SubbasinBase;

/**
 * The handler of a subbasin's baseflow method: the baseflow is the one the subbasin's baseflow
 * parameters computed in the subbasin's own step (getStepBaseflow), the recharge the water its loss
 * took in over the step. Without parameters of its own (initialize) it reads the subbasin's.
 */
public class BaseflowHandler
{
	protected final SubbasinBase owner;
	private BaseflowParameters parameters;
	private double baseflow;
	private double recharge;
	private boolean active = true;

	protected BaseflowHandler( SubbasinBase owner )
	{
		this.owner = owner;
	}

	public void initialize( BaseflowParameters parameters )
	{
		this.parameters = parameters;
	}

	private BaseflowParameters parameters()
	{
		return parameters != null ? parameters : owner.getBaseflowParameters();
	}

	/** The baseflow of the step computed last (M3/S). */
	public double getBaseflow()
	{
		return baseflow;
	}

	/** The water (MM or IN) the loss took in over the step computed last, which recharges the baseflow. */
	public double getRecharge()
	{
		return recharge;
	}

	/** A step begins: nothing computed for it yet. */
	public void initializeState()
	{
		baseflow = 0.0;
		recharge = 0.0;
	}

	/** An inactive handler computes nothing (compute). */
	public void setActive( boolean state )
	{
		active = state;
	}

	/** Takes the step's baseflow and recharge from the subbasin's step; 0 with no baseflow. */
	public void compute( TimeStep tw )
	{
		if ( !active )
			return;
		BaseflowParameters p = parameters();
		baseflow = p == null ? 0.0 : p.getStepBaseflow();
		double[] depths = owner.getPeriodDepths( owner.getIntervalIndex() );
		recharge = depths == null ? 0.0 : Math.max( depths[0] - depths[1], 0.0 );
	}
}
