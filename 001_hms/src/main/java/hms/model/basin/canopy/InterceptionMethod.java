/*
 * Base for a canopy method's interception capacity methods: it keeps the owning MethodParameters
 * and a list of InterceptionListener objects that register themselves. Subclasses supply the type,
 * value, priority, copying, reading and change handling, while the shared setters here apply a
 * value and then call onParameterChanged. Grid and gage reference hooks default to changing
 * nothing, and errors are passed to the owner, so the owner must still be set when they are used.
 */
package hms.model.basin.canopy;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParamRange;
import hms.util.PropertyEntry;
import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.data.DataSet;
import hms.model.data.GageType;
import hms.model.data.GridType;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for the interception capacity methods of a canopy method.
 */
public abstract class InterceptionMethod
{
	//! Model in which this component is being used
	private MethodParameters owner;

	//! Storage for listeners to the canopy parameters
	private List<InterceptionListener> listeners;


	/**
	 * constructor
	 *
	 * @param parent the owner of this interception capacity method
	 */
	public InterceptionMethod(MethodParameters parent)
	{
		super();
		owner = parent;
		listeners = new ArrayList<>();
	}

	/**
	 * dispose of the object
	 */
	public void dispose()
	{
		// Listeners are detached from a copy because detach calls removeListener, which changes
		// the live list; walking the live list here would fail mid-loop.
		if ((listeners != null) && (listeners.size() > 0))
		{
			List<InterceptionListener> lList = this.getListeners();

			for (InterceptionListener l : lList)
			{
				l.detach();
			}

			listeners.clear();
		}

		// After dispose the owner is null, so reportError and getOwner users must not run again.
		owner = null;
	}

	/**
	 *
	 * @param listener a listener to add
	 */
	public void addListener(InterceptionListener listener)
	{
		// Adding, removing and copying all lock the same list, so listeners may be registered from
		// other threads.
		synchronized (this.listeners)
		{
			this.listeners.add(listener);
		}
	}

	/**
	 *
	 * @param listener a listener to remove
	 */
	public void removeListener(InterceptionListener listener)
	{
		synchronized (this.listeners)
		{
			this.listeners.remove(listener);
		}
	}

	/**
	 * 
	 * @return a list of the listeners
	 */
	protected List<InterceptionListener> getListeners()
	{
		synchronized (this.listeners)
		{
			// Returns a snapshot, so callers can iterate while listeners come and go.
			return new ArrayList<>(this.listeners);
		}
	}
	
	/**
	 * @return the owner of this instance.
	 */
	protected MethodParameters getOwner()
	{
		return owner;
	}

	/**
	 ** Get the type of this object.
	 **
	 ** @return the type parameter for this object
	 **/
	public abstract InterceptionCapacityType getType();

	/**
	 * @return the current interception storage value
	 */
	protected abstract double getValue();

	/**
	 * setValue
	 *
	 * @param value storage
	 */
	public abstract void setValue(int value);

	/**
	 * Get the priority for this method.
	 *
	 * @return the priority
	 */
	public abstract int getPriority();

	/**
	 * Copy type specific parameters to this method
	 *
	 * @param that Interception capacity method to copy values from
	 */
	public abstract void copyFrom(InterceptionMethod that);

	/**
	 * Update the interception storage.
	 */
	protected abstract void update();

	/**
	 ** set one of the model parameters (actually, it might be the model's canopy
	 ** storage state variable).
	 **
	 ** @param param the parameter (or variable) to set
	 ** @param value the new value for this parameter
	 ** @return an error code
	 **/
	protected int setDoubleParameter(Parameter2<ParamRange> param, HecDouble value)
	{
		HecDouble hd = param.getValue().toHecDouble();

		// Both precision and value must match to skip the update; for example 25.00 at precision 2
		// replacing the same 25.00 returns 0 with no event, while the same number at a different
		// precision is applied.
		if ((hd.precision() == value.precision()) && (hd.equals(value)))
		{
			return 0;
		}
		int i = 0;
		// The change event fires even when setValue returns a nonzero error code, and that code is
		// returned.
		int errCode = param.getValue().setValue(value);
		
		this.onParameterChanged(param);
		
		return errCode;
	}

	/**
	 ** set one of the model parameters.
	 **
	 ** @param param the parameter (or variable) to set
	 ** @param value the new value for this parameter
	 ** @return an error code
	 **/
	protected int setStringParameter(Parameter2<ParamRange> param, String value)
	{
		int result;

		try
		{
		    // A false result from setFromString returns 0 without a change event.
		    if (!param.setFromString(value))
	        {
		        return 0;
	        }
		}
		catch (NumberFormatException nfe)
		{
			// Unparsable text returns -3 and fires no event.
			result = -3;
			return result;
		}

		this.onParameterChanged(param);

		return 0;
	}
	
	/**
	 * Called after a parameter value has changed.
	 */
	protected abstract void onParameterChanged(Parameter2<?> parameter);
	
	/**
	 * Read method properties.
	 *
	 * @param properties properties from input deck
	 */
	public abstract void readProperties(List<PropertyEntry> properties);

	/**
	 * Write the interception capacity management object
	 * @param writer
	 */
	public synchronized void writeDetails(PrintWriter writer)
	{
		// Writes the type's internal name, e.g. "Interception Capacity Method: None" for NONE.
		writer.println("     Interception Capacity Method: " + this.getType().toString());
	}

	/**
	 * Add grid data requests.  By default, nil implementation.
	 *
	 * @param data_set the data set to add the data requests to
	 */
	public void registerDataRequests(DataSet data_set)
	{

	}

	/**
	 * 
	 * @param oldName The name of the old grid
	 * @param newName The name of the new grid 
	 * @param type the GageType
	 * @return the number of changes made
	 */
	public int replaceGridReference(String oldName, String newName, GageType type)
	{
		// Default hooks report 0 changes; subclasses that refer to gages or grids override them.
		return 0;
	}

	/**
	 * 
	 * @param dssPath the name of the linked grid
	 * @param type the GageType
	 * @return the number of changes made
	 */
	public int clearGridReference(String dssPath, GageType type)
	{
		return 0;
	}

	/**
	 * 
	 * @param oldName The name of the old grid
	 * @param newName The name of the new grid 
	 * @param type the GridType
	 * @return the number of changes made
	 */
	public int replaceGridReference(String oldName, String newName, GridType type)
	{
		return 0;
	}

	/**
	 * 
	 * @param dssPath the name of the linked grid
	 * @param type the GridType
	 * @return the number of changes made
	 */
	public int clearGridReference(String dssPath, GridType type)
	{
		return 0;
	}

	/**
	 * Attach to the given time step.  By default, this is a nil implementation.
	 *
	 * @param info timing information
	 */
	public void attachTo(TimeStep info)
	{

	}

	/**
	 * 
	 * @param msgIndex the MessageIndex
	 * @param params the params inserted into the message text 
	 * @param level the level of the error
	 * @param output the ouput destination (DisplayList, overview)
	 */
	protected void reportError(int msgIndex, Object[] params, ErrorLevel level, ErrorDestination output)
	{
		// Errors go through the owner, which must be set.
		this.getOwner().reportError(msgIndex, params, level, output);
	}
}
