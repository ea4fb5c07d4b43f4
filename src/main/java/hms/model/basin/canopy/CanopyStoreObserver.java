package hms.model.basin.canopy;

/**
 * Base of the observers of a canopy's crop coefficient grid (CanopyStore). Constructing one
 * registers it with the canopy, which then tells it each new grid name.
 */
public abstract class CanopyStoreObserver
{
	protected CanopyStoreObserver( CanopyStore source )
	{
		source.addObserver( this );
	}

	/** The grid name now set (empty for none). */
	public abstract void onValueChanged( String text );
}
