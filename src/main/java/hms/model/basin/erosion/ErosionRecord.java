package hms.model.basin.erosion;

import hec.heclib.util.HecTime;

import hms.ParamRange;
import hms.model.basin.SubbasinElement;
import hms.model.data.TimeSeriesRecord;
import hms.util.HecTimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One runoff event of a subbasin in the run computed last, for the USGS post-fire debris-flow
 * models: the periods in which the subbasin's outflow stays above the erosion flow-rate
 * threshold, with the rainfall predictors of the models (Gartner et al. 2014): the peak 15-minute
 * intensity (mm/h, the emergency assessment model) and the peak 60-minute intensity (mm/h, the
 * long-term model) of the rain that fell from the end of the event before to the end of this
 * one. The method sets the event's sediment volume (m3), or its sediment mass (tonnes).
 */
public class ErosionRecord
{
	/** The end of the event's first period. */
	public HecTime eventTime;

	public double emergencyPredictor;

	public double longTermPredictor;

	public double totalSedVolume;

	/** The event's sediment in tonnes, for a method that computes a mass; else 0. */
	public double totalSedMass;

	int firstPeriod;

	int lastPeriod;

	public ErosionRecord()
	{
	}

	/** A record of the periods first to last (an event, or one period of a continuous method). */
	public ErosionRecord( int firstPeriod, int lastPeriod )
	{
		this.firstPeriod = firstPeriod;
		this.lastPeriod = lastPeriod;
	}

	public int getFirstPeriod()
	{
		return firstPeriod;
	}

	public int getLastPeriod()
	{
		return lastPeriod;
	}

	/** The events of the subbasin's outflow above the threshold, first first. */
	public static List<ErosionRecord> createRecords( SubbasinElement sub, ParamRange threshold )
	{
		List<ErosionRecord> records = new ArrayList<>();
		TimeSeriesRecord outflow = sub.getOutflow();
		if ( outflow.getStartTime() == null || !threshold.isDefined() )
			return records;
		double limit = threshold.getComputeValue().value() / ( sub.getBasin().getUnitSystem() == 1 ? 0.028316846592 : 1.0 );
		int interval = outflow.getIntervalMinutes();
		int count = outflow.getCount();
		int rainStart = 1;
		int period = 1;
		while ( period < count )
		{
			if ( outflow.getValue( period ) <= limit )
			{
				period++;
				continue;
			}
			ErosionRecord record = new ErosionRecord();
			record.firstPeriod = period;
			while ( period + 1 < count && outflow.getValue( period + 1 ) > limit )
				period++;
			record.lastPeriod = period;
			record.eventTime = HecTimeUtil.toHecTime( outflow.getStartTime().plusMinutes( (long) record.firstPeriod * interval ) );
			double[] rain = new double[period - rainStart + 1];
			for ( int i = rainStart; i <= period; i++ )
			{
				double[] depths = sub.getPeriodDepths( i );
				rain[i - rainStart] = depths == null ? 0.0 : depths[0] * ( sub.getBasin().getUnitSystem() == 1 ? 25.4 : 1.0 );
			}
			record.emergencyPredictor = peakIntensity( rain, interval, 15 );
			record.longTermPredictor = peakIntensity( rain, interval, 60 );
			records.add( record );
			rainStart = period + 1;
			period++;
		}
		return records;
	}

	/**
	 * The peak intensity (mm/h) over a window of the minutes given, rain falling evenly within a
	 * period: periods as long as the window or longer give their own intensity, shorter ones the
	 * most of their consecutive sums over the window.
	 */
	static double peakIntensity( double[] rain, int interval, int window )
	{
		int periods = Math.max( 1, window / interval );
		double hours = Math.max( window, interval ) / 60.0;
		double peak = 0.0;
		for ( int i = 0; i + periods <= rain.length; i++ )
		{
			double sum = 0.0;
			for ( int j = i; j < i + periods; j++ )
				sum += rain[j];
			peak = Math.max( peak, sum / hours );
		}
		return peak;
	}
}
