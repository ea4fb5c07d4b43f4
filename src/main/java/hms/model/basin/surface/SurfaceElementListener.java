package hms.model.basin.surface;

import hms.ParamRange;

/**
 * Told of the changes to a {@link SurfaceElement}: its initial storage and storage capacity, and a
 * reset (refresh) that asks for all of them again. Constructing one registers it with the element.
 */
public abstract class SurfaceElementListener extends MethodModelListener
{
	private final SurfaceElement element;

	protected SurfaceElementListener( SurfaceElement element )
	{
		super( element );
		this.element = element;
	}

	public void onInitialStorageChanged( ParamRange range ) {}

	public void onMaximumStorageChanged( ParamRange range ) {}

	public void onReset() {}

	@Override
	public void onSurfaceChanged( ParamRange surface )
	{
		onInitialStorageChanged( surface );
	}

	@Override
	public void onMaxSurfaceChanged( ParamRange maxSurface )
	{
		onMaximumStorageChanged( maxSurface );
	}

	/** Tells the listener all the element's values again. */
	public void refresh()
	{
		onInitialStorageChanged( element.getInitialStorage() );
		onMaximumStorageChanged( element.getStorageCapacity() );
		onReset();
	}
}
