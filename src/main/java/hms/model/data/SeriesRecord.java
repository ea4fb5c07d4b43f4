package hms.model.data;

import hec.heclib.util.HecTime;

/**
 * A stored record of a regular time series as the erosion methods read it (003's
 * ErosionModelBase and TimeSeriesSummary): its values from its start time at a fixed interval,
 * in its units, with the statistics a sediment load is scaled by (initial, average and peak).
 */
public class SeriesRecord
{
	private final HecTime startTime;
	private final int intervalMinutes;
	private final double[] values;
	private final String units;

	public SeriesRecord( HecTime startTime, int intervalMinutes, double[] values, String units )
	{
		this.startTime = new HecTime( startTime );
		this.intervalMinutes = intervalMinutes;
		this.values = values.clone();
		this.units = units == null ? "" : units;
	}

	public HecTime getStartTime()
	{
		return startTime;
	}

	/** The time of the last value. */
	public HecTime getEndTime()
	{
		HecTime end = new HecTime( startTime );
		end.addMinutes( intervalMinutes * Math.max( 0, values.length - 1 ) );
		return end;
	}

	public int getIntervalMinutes()
	{
		return intervalMinutes;
	}

	public int getCount()
	{
		return values.length;
	}

	public double getValue( int index )
	{
		return values[index];
	}

	public String getUnits()
	{
		return units;
	}

	/** The first value; 0 for an empty record. */
	public double getInitialValue()
	{
		return values.length == 0 ? 0.0 : values[0];
	}

	/** The mean of the values; 0 for an empty record. */
	public double getAverageValue()
	{
		double sum = 0.0;
		for ( double v : values )
			sum += v;
		return values.length == 0 ? 0.0 : sum / values.length;
	}

	/**
	 * The largest mean of the values over a window of the given minutes (a moving average of as
	 * many values as the window holds, at least one); undefined (-Float.MAX_VALUE) for an empty
	 * record.
	 */
	public double getPeakValue( int windowMinutes )
	{
		if ( values.length == 0 )
			return -3.4028234663852886E38;
		int n = Math.max( 1, Math.min( values.length, windowMinutes / Math.max( 1, intervalMinutes ) ) );
		double peak = -Double.MAX_VALUE;
		for ( int i = 0; i + n <= values.length; i++ )
		{
			double sum = 0.0;
			for ( int j = i; j < i + n; j++ )
				sum += values[j];
			peak = Math.max( peak, sum / n );
		}
		return peak;
	}
}
