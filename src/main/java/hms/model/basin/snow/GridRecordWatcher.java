package hms.model.basin.snow;

import hms.model.data.GridRecord;
import hms.model.data.TimeObserver;

/**
 * Keeps a gridded snow method registered with a grid record it reads an initial condition from,
 * for as long as the method uses that grid; dispose ends the registration when the method takes
 * another grid.
 */
class GridRecordWatcher extends TimeObserver
{
	/** The method that reads the grid. */
	private final GriddedTemperatureIndexSnow owner;

	GridRecordWatcher( GriddedTemperatureIndexSnow owner, GridRecord record )
	{
		super( record );
		this.owner = owner;
	}

	GriddedTemperatureIndexSnow getOwner()
	{
		return owner;
	}

	/** Stops watching the record. */
	void dispose()
	{
		detach();
	}
}
