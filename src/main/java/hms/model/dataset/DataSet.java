package hms.model.dataset;

import hms.model.forecast.ForecastManagerObserver;

/**
 * A set of data records whose additions and removals observers can follow (the project's forecast
 * manager, as the animation toolbar watches it).
 */
public interface DataSet
{
	void addObserver( ForecastManagerObserver observer );

	void removeObserver( ForecastManagerObserver observer );
}
