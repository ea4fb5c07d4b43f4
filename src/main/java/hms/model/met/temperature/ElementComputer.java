package hms.model.met.temperature;

import hms.model.TimeStep;
import hms.model.data.TimeSeriesRecord;
import hms.model.met.MetModel;
import hms.model.met.MetRecord;
import hms.model.project.Project2;

/**
 * The part of a temperature method that computes the air temperature of one met element (a
 * subbasin or a grid cell) over a run: the instantaneous, daily minimum and daily maximum
 * temperature at a step, whether the element has data of its own and whether a suggested
 * temperature applies, and whether the computed series has missing values.
 */
public interface ElementComputer
{
	double getTemperature( TimeStep step );

	double getMinTemperature( TimeStep step );

	double getMaxTemperature( TimeStep step );

	/** True when the element has data of its own to compute from. */
	boolean hasElementData();

	/** True when a suggested temperature is known for the element. */
	boolean hasSuggestedTemperature();

	/** The element's temperature at each step of the run. */
	TimeSeriesRecord getTemperatureSeries();

	/** The element's daily mean, minimum and maximum temperature over the run. */
	TimeSeriesRecord getDailyMeanSeries();

	TimeSeriesRecord getDailyMinSeries();

	TimeSeriesRecord getDailyMaxSeries();

	/** Records whether the computed temperature series has missing values. */
	void setHasMissingValues( boolean missing );

	/** The record (subbasin) the computer computes for. */
	MetRecord getElement();

	/** Sets the current step index of the run. */
	void setIndex( int index );

	/** The compute options the computer follows (the met model's missing-data option). */
	void setComputeSettings( MetModel settings );

	/** The run window the computer's series cover (the record's). */
	void setRecordSettings( Project2 window );
}
