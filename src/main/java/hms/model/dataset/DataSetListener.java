package hms.model.dataset;

import hms.model.forecast.DataRecord;
import hms.model.forecast.Forecast;
import hms.model.forecast.ForecastManager;
import hms.model.forecast.ForecastManagerObserver;

/**
 * Follows one data set: a record added or removed is told as a change of that record. Making one
 * registers it with the set; unregister takes it off again.
 */
public abstract class DataSetListener extends ForecastManagerObserver
{
	protected DataSetListener( DataSet dataSet )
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
		onDataChanged( forecast );
	}

	@Override
	public void forecastRemoved( Forecast forecast )
	{
		onDataChanged( forecast );
	}

	/** A record was added, removed or changed; nothing by default. */
	public void onDataChanged( DataRecord record )
	{
	}

	/** The record of that old name took a new name; nothing by default. */
	public void onDataNameChanged( String oldName )
	{
	}

	/** The record given was the one of that old name; nothing by default. */
	public void onDataNamed( DataRecord record, String oldName )
	{
	}
}
