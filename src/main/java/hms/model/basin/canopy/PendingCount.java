package hms.model.basin.canopy;

import hms.model.TimeStep;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

/**
 * Base of the interception capacity models of a canopy method that give the capacity as a factor
 * of the time step (getFactor) and are brought up to date each step (update): it keeps the owning
 * MethodParameters; subclasses supply the type, factor, priority, copying and reading. The written
 * details are the type line, as InterceptionMethod writes it.
 */
public abstract class PendingCount
{
	private final MethodParameters owner;

	public PendingCount( MethodParameters parent )
	{
		owner = parent;
	}

	/** The owner of this interception capacity model. */
	protected MethodParameters getOwner()
	{
		return owner;
	}

	public abstract InterceptionCapacityType getType();

	/** The factor the capacity is multiplied by in the time step. */
	public abstract double getFactor( TimeStep step );

	public abstract void setValue( int value );

	public abstract int getPriority();

	/** Copies the type's own parameters from the other model. */
	public abstract void copyFrom( PendingCount that );

	/** Returns the model to its state at the start of a run. */
	protected abstract void reset();

	/** Reads the model's properties from the input deck. */
	public abstract void readProperties( List<PropertyEntry> properties );

	/** Brings the model up to the time step. */
	public abstract void update( TimeStep info );

	/** Writes the type line, e.g. "Interception Capacity Method: None". */
	public synchronized void writeDetails( PrintWriter writer )
	{
		writer.println( "     Interception Capacity Method: " + getType().toString() );
	}
}
