package hms.model.modelset;

import hms.ModelEvent;
import hms.model.dataset.DataSet;
import hms.model.forecast.Forecast;
import hms.model.forecast.ForecastManager;
import hms.model.forecast.ForecastManagerObserver;

/**
 * Follows the models of one data set (the forecasts of a forecast manager): any added or removed
 * is told as a change of that kind of model. Making one registers it; unregister takes it off.
 */
public abstract class ModelAdapter extends ForecastManagerObserver
{
	protected ModelAdapter( DataSet dataSet )
	{
		super( (ForecastManager) dataSet );
	}

	public void unregister()
	{
		detach();
	}

	@Override
	public void forecastAdded( Forecast forecast )
	{
		onModelChanged( ModelEvent.FORECAST );
	}

	@Override
	public void forecastRemoved( Forecast forecast )
	{
		onModelChanged( ModelEvent.FORECAST );
	}

	/** A model of that kind was added, removed or changed; nothing by default. */
	public void onModelChanged( ModelEvent event )
	{
	}

	/** The model of that old name took a new name; nothing by default. */
	public void onNameChanged( String oldName )
	{
	}

	/** The model of that kind was the one of that old name; nothing by default. */
	public void onModelNamed( ModelEvent event, String oldName )
	{
	}
}
