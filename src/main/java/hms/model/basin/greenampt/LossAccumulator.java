package hms.model.basin.greenampt;

import hms.model.TimeStep;
import hms.model.basin.BasinSample;
import hms.model.basin.GridCell;

/**
 * Sums grid-cell values of a gridded loss method, each weighted by the cell's share of the
 * subbasin, so that subclasses can publish basin averages: every sum divided by totalWeight.
 * reset starts a new pass; the subclasses add their own sums on top of the weight kept here.
 */
class LossAccumulator
{
	/** The loss method whose cells are summed. */
	protected final BasinElement owner;

	/** The sum of the weights of the cells added since the last reset. */
	protected double totalWeight;

	LossAccumulator( BasinElement owner )
	{
		this.owner = owner;
	}

	/** Adds one cell's weight. */
	protected void addWeight( double weight )
	{
		totalWeight += weight;
	}

	/** Adds a cell's sample of the starting state: its weight. */
	protected void accumulate( BasinSample sample )
	{
		addWeight( sample.getWeight() );
	}

	/** Adds a cell's sample of a step: its weight. */
	protected void accumulateAll( BasinSample sample )
	{
		addWeight( sample.getWeight() );
	}

	/** Adds a grid cell's starting state: its weight. */
	protected void addSample( GridCell cell )
	{
		addWeight( cell.getWeight() );
	}

	/** Adds a grid cell's state after a step: its weight. */
	protected void accumulate( GridCell cell )
	{
		addWeight( cell.getWeight() );
	}

	/** Starts a new pass. */
	protected void reset()
	{
		totalWeight = 0.0;
	}

	/** Publishes the starting state; the base keeps no sums of its own to write. */
	protected void publish()
	{
	}

	/** Publishes the averages of the step. */
	protected void publish( TimeStep step )
	{
		publishTo( step );
	}

	protected void publishTo( TimeStep step )
	{
	}
}
