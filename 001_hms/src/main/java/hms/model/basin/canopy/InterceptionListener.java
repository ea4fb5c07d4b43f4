/*
 * Base listener that registers itself with an interception method when built and unregisters on
 * detach, after which it holds no reference to the method.
 */
package hms.model.basin.canopy;

import java.util.logging.Logger;

/**
 * Listens to events from the interception capacity parameters
 * and executes the logic associated with these changes to the 
 * interception capacity parameters.
 */
public class InterceptionListener
{
	private static final Logger LOGGER = Logger.getLogger(InterceptionListener.class.getName());
	
	//! Parameter sending the event
	protected InterceptionMethod method;


	/**
	 * constructor
	 * 
	 * @param model the interception capacity method to listen to
	 */
	public InterceptionListener(InterceptionMethod model)
	{
		this.method = model;
		// Registration happens in the constructor, so the listener is in the method's list before
		// any subclass constructor body runs.
		this.method.addListener(this);
	}

	/**
	 * Stop listening to the method
	 */
	public void detach()
	{
		if (this.method != null)
		{
			this.method.removeListener(this);
		}
		// Cleared even if already null, so a second detach does nothing.
		this.method = null;
	}
}
