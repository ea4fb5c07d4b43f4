package hms.model.basin.surface;

import hms.ParamRange;

/**
 * Told of the changes to a subbasin's surface storage (SurfaceMethodModel): its initial method,
 * initial storage percent or depth, and storage capacity. Constructing one registers it with the
 * model; unregister takes it off. Every callback does nothing here; a subclass overrides the ones
 * it needs.
 */
public abstract class MethodModelListener extends ModelListeners
{
	protected MethodModelListener( SurfaceMethodModel model )
	{
		super( model.listeners );
	}

	public void onMethodChanged( SurfaceInitialMethod method ) {}

	/** The infiltration limit method changed. */
	public void onMethodChanged() {}

	public void onSurfaceChanged( ParamRange surface ) {}

	public void onDepthChanged( ParamRange depth ) {}

	public void onMaxSurfaceChanged( ParamRange maxSurface ) {}
}
