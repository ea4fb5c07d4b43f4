package hms.model.basin;

/**
 * Watches a basin model for a view that keeps the basin open: the basin is acquired while the
 * view is open, and when the model starts closing the view is asked to close
 * ({@link #onCloseRequested()}). {@link #close()} stops watching and gives the basin back.
 */
public abstract class BasinCloser extends BasinObserver
{
	private BasinModel model;

	protected BasinCloser( BasinModel model )
	{
		super( model.acquire() );
		this.model = model;
		model.addObserver( this );
	}

	/** The model is closing: the view is asked to close. */
	public abstract void onCloseRequested();

	@Override
	public void modelClosing()
	{
		onCloseRequested();
	}

	/** Stops watching the model and releases the basin acquired for the view; a second call does nothing. */
	@Override
	public void close()
	{
		BasinModel m = model;
		if ( m == null )
			return;
		model = null;
		detach();
		m.removeObserver( this );
		m.release();
	}
}
