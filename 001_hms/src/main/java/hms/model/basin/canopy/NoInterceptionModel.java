/*
 * An interception model with no state: it reports the NONE type, a constant factor of 1.0 and
 * priority 0, and turns every set, copy, reset, read and update call into a no-op. Writing details
 * leaves only what the base class prints.
 */
package hms.model.basin.canopy;

import hms.util.PropertyEntry;
import hms.model.TimeStep;

import java.io.PrintWriter;
import java.util.List;

/**
 * NoInterceptionModel is a trivial model.
 *
 * There isn't actually anything to model for this method (accordingly, this
 * class is stateless - individual objects don't have any useful content).
 *
 * @see CanopyComponent
 *
 */
public class NoInterceptionModel extends PendingCount
{
	/**
	 * constructor
	 *
	 * @param parent the owner of this interception capacity method
	 */
	public NoInterceptionModel(MethodParameters parent)
	{
		super(parent);
	}

	/**
	 * Copy constructor.
	 *
	 * @param that the NoInterceptionModel to copy
	 * @param parent the owner of this interception capacity method
	 **/
	public NoInterceptionModel(NoInterceptionModel that, MethodParameters parent)
	{
		// Nothing is copied from the source because this model holds no state.
		super(parent);
	}

	/**
	 ** Get the type of this object.
	 **
	 ** @return the type parameter for this object
	 **/
	@Override
	public InterceptionCapacityType getType()
	{
		return InterceptionCapacityType.NONE;
	}

	/**
	 * Always returns a factor of 1.0.
	 *
	 * @param timeFactor the time step information
	 * @return the factor
	 */
	@Override
	public double getFactor(TimeStep timeFactor)
	{
		// The time step is ignored; the factor is always 1.0.
		return 1.0;
	}

	/**
	 * setValue
	 *
	 * @param value storage
	 */
	@Override
	public void setValue(int value)
	{
		// nothing to do
	}

	/**
	 * getPriority
	 *
	 * @return the priority
	 */
	@Override
	public int getPriority()
	{
		// Priority is fixed at 0.
		return 0;
	}

	/**
	 * copyFrom
	 *
	 * @param that model to copy values from
	 */
	@Override
	public void copyFrom(PendingCount that)
	{
		// nothing to do
	}

	/**
	 * reset
	 */
	@Override
	protected void reset()
	{
		// nothing to do
	}

	/**
	 * Read method properties.
	 *
	 * @param properties properties from input deck
	 */
	@Override
	public void readProperties(List<PropertyEntry> properties)
	{
		// nothing to do
	}

	/**
	 * Write the interception capacity management object
	 * @param writer the writer to put the details on
	 */
	@Override
	public void writeDetails(PrintWriter writer)
	{
		// Prints only the base class output, since there are no parameters of its own.
		super.writeDetails(writer);
	}

	/**
	 * Update; nothing to do.
	 *
	 * @param info the time step information
	 */
	@Override
	public void update(TimeStep info)
	{
	}
}
