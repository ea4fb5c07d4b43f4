package hms.model.basin.loss;

import hms.model.basin.ValueSource;

/**
 * Told of the changes to a gridded Green and Ampt loss (LossModel): its initial method, and for
 * each parameter the value source and the grid name. Constructing one registers it with the loss;
 * detach takes it off. Every callback does nothing here; a subclass overrides the ones it needs.
 */
public abstract class ModelListener
{
	private LossModel model;

	protected ModelListener( LossModel model )
	{
		this.model = model;
		if ( model != null )
			model.addListener( this );
	}

	/** Stops listening; repeated calls do nothing. */
	public void detach()
	{
		LossModel m = model;
		if ( m == null )
			return;
		m.removeListener( this );
		model = null;
	}

	public void methodChanged( CanopyInitialState state ) {}

	public void initialContentTypeChanged( ValueSource source ) {}

	public void maxContentTypeChanged( ValueSource source ) {}

	public void initialDeficitTypeChanged( ValueSource source ) {}

	public void suctionTypeChanged( ValueSource source ) {}

	public void conductivityTypeChanged( ValueSource source ) {}

	public void imperviousTypeChanged( ValueSource source ) {}

	public void initialContentChanged( String grid ) {}

	public void maxContentChanged( String grid ) {}

	public void initialDeficitChanged( String grid ) {}

	public void suctionChanged( String grid ) {}

	public void conductivityChanged( String grid ) {}

	public void imperviousChanged( String grid ) {}
}
