package hms.model.basin.surface;

import java.util.List;

/**
 * Base of the listeners on a subbasin's surface settings as the surface tabs edit them (uniform
 * surface ...): registered with one model's listener list when made, it stays there until
 * unregister.
 */
public abstract class ModelListeners
{
	/** The list of the model listened to; null once unregistered. */
	private List<ModelListeners> registry;

	protected ModelListeners( List<ModelListeners> registry )
	{
		this.registry = registry;
		synchronized ( registry )
		{
			registry.add( this );
		}
	}

	/** Stops listening; repeated calls do nothing. */
	public void unregister()
	{
		List<ModelListeners> r = registry;
		if ( r == null )
			return;
		synchronized ( r )
		{
			r.remove( this );
		}
		registry = null;
	}
}
