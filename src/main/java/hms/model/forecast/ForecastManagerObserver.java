package hms.model.forecast;

import hms.model.ManagerObserver;

/**
 * Told of the forecasts added to a forecast manager. It registers with the manager when made and
 * stays registered until detach.
 */
public class ForecastManagerObserver implements ManagerObserver
{
	private ForecastManager manager;

	public ForecastManagerObserver( ForecastManager manager )
	{
		this.manager = manager;
		if ( manager != null )
		{
			manager.addObserver( this );
		}
	}

	/** A forecast was added to the manager. */
	public void forecastAdded( Forecast forecast )
	{
	}

	/** A forecast was removed from the manager. */
	public void forecastRemoved( Forecast forecast )
	{
	}

	/** Stops hearing from the manager; a second call does nothing. */
	@Override
	public void detach()
	{
		if ( manager != null )
		{
			manager.removeObserver( this );
			manager = null;
		}
	}
}
