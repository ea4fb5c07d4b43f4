package hms.model.basin.canopy;

/**
 * Base of the observers of a canopy's crop coefficient gage (CanopyInitial). Constructing one
 * registers it with the canopy, which then tells it each new gage name.
 */
public abstract class CanopyInitialObserver
{
	protected CanopyInitialObserver( CanopyInitial source )
	{
		source.addObserver( this );
	}

	/** The gage name now set (empty for none). */
	public abstract void onValueChanged( String text );
}
