package hms.model.basin.surface;

import hms.ParamRange;

/**
 * Told of the changes to a uniform surface (UniformModel): its initial storage and its maximum
 * storage grid. Constructing one registers it with the model; unregister takes it off. Every
 * callback does nothing here; a subclass overrides the ones it needs.
 */
public abstract class UniformModelListener extends ModelListeners
{
	protected UniformModelListener( UniformModel model )
	{
		super( model.listeners );
	}

	/** The infiltration limit method changed. */
	public void onMethodChanged() {}

	public void onSurfaceChanged( ParamRange surface ) {}

	public void onMaxSurfaceChanged( String maxSurface ) {}
}
