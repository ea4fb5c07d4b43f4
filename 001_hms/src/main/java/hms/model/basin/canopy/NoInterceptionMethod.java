/*
 * The NONE interception capacity method: it has no parameters, always reports a value of 0 and
 * priority 0, and ignores set, copy, update, read and change calls. Its written details are only
 * the base class's type line, which reads "None".
 */
package hms.model.basin.canopy;

import hms.util.PropertyEntry;
import hms.model.Parameter2;

import java.io.PrintWriter;
import java.util.List;

/**
 ** NoInterceptionMethod is a trivial canopy model.
 **
 ** There isn't actually anything to model for this method (accordingly, this
 ** class is stateless - individual objects don't have any useful content).
 **
 ** @see CanopyComponent
 **
 **/
public class NoInterceptionMethod extends InterceptionMethod
{
	/**
	 * constructor
	 *
	 * @param parent the owner of this interception capacity method
	 */
	public NoInterceptionMethod(MethodParameters parent)
	{
		super(parent);
	}

	/**
	 ** Copy constructor.
	 **
	 ** @param that the NoInterceptionMethod to copy
	 ** @param parent the owner of this interception capacity method
	 **/
	public NoInterceptionMethod(NoInterceptionMethod that, MethodParameters parent)
	{
		// The source is ignored; there is nothing to copy.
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
	 * @return always 0
	 */
	@Override
	protected double getValue()
	{
		// Interception storage is always 0 for this method.
		return 0;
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
	 * @param that interception capacity model to copy values from
	 */
	@Override
	public void copyFrom(InterceptionMethod that)
	{
		// nothing to do
	}

	/**
	 * Update; nothing to do.
	 */
	@Override
	protected void update()
	{
	}

	/**
	 * onParameterChanged
	 * 
	 * @param parameter the parameter that was changed
	 */
	@Override
	protected void onParameterChanged(Parameter2<?> parameter)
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
	 * write interception capacity method details
	 * @param writer the writer to write the details to
	 */
	@Override
	public void writeDetails(PrintWriter writer)
	{
		// Prints just the base type line.
		super.writeDetails(writer);
	}
}
