package hms.model.basin;

import hec.heclib.util.HecTime;

/** Told by a compute element each time it has computed a period of the run. */
public interface PeriodListener
{
	/**
	 * @param period the period computed, counted from 0 at the start of the window
	 * @param time the time of the period
	 * @param interval the run's interval in minutes
	 */
	void onPeriodComputed( int period, HecTime time, int interval );

	/** The period was computed (002 Reservoir's name for onPeriodComputed). */
	default void record( int period, HecTime time, int interval )
	{
		onPeriodComputed( period, time, interval );
	}
}
