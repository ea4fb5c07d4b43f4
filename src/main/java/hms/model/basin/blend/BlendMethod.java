package hms.model.basin.blend;

import hec.heclib.util.HecTime;

import hms.model.ModelCategory;
import hms.model.basin.BasinElement4;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.TimeSeriesRecord;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Blends an element's computed outflow with the flow observed at its flow gage. The element makes
 * it on its outflow series (BasinElement4.getBlendMethod); each computed period is kept in the
 * simulated series and the outflow is replaced by the blended value: the observed flow up to the
 * blend time (the forecast time; the last observation when none is set, or when it comes first),
 * then what the subclass makes of the computed flow. Periods are blended as the
 * element computes them (compute) or all at once after the run (blend); a period is blended once
 * per run, and prepare starts a new run.
 */
public abstract class BlendMethod
{
	private static final double MISSING = -3.4028234663852886E38;

	/** The blend type of an element without blending (the table rows compare theirs to it). */
	public static final BlendType NO_BLEND = BlendType.NO_BLEND;

	private BasinElement4 element;
	private TimeSeriesRecord outflow;
	private TimeSeriesRecord simulated;
	private boolean[] blended = new boolean[0];
	/** Index of the last observed value in the outflow window; -2 until looked up for the run. */
	private int lastObserved = -2;
	/** The time the computed flow takes over at (the forecast time); undefined: the last observation. */
	private HecTime blendTime = new HecTime();
	/** The time a taper ends at; undefined: the end of the window. */
	private HecTime taperEnd = new HecTime();

	protected BlendMethod( BasinElement4 element, TimeSeriesRecord outflow )
	{
		this.element = element;
		this.outflow = outflow;
		simulated = new TimeSeriesRecord( outflow.getDataType(), outflow.getUnitSystem(), outflow.getConverter() );
		simulated.setKind( SeriesKind.SIMULATED_FLOW );
	}

	/** A copy for another element's outflow; the settings of the source are copied by subclasses. */
	protected BlendMethod( BlendMethod source, BasinElement4 element, TimeSeriesRecord outflow )
	{
		this( element, outflow );
	}

	public abstract BlendType getType();

	/**
	 * The blended value of a period after the last observation.
	 * @param period the period in the outflow window, after lastObserved
	 * @param computed the computed outflow of the period
	 * @param lastObserved the index of the last observation
	 * @param difference observed minus computed flow at the last observation
	 * @param count the index of the last period of the window
	 */
	protected abstract double blendValue( int period, double computed, int lastObserved, double difference, int count );

	/** The element is done with the method: it lets go of its series. */
	public void release()
	{
		element = null;
		outflow = null;
		simulated = null;
	}

	public void setTimes( HecTime start, HecTime end, int interval )
	{
		simulated.setTimeWindow( start, end, interval );
	}

	/**
	 * The times of the blend: the observed flow is kept up to the blend time (not past the last
	 * observation), and a taper ends at the taper end; an undefined time leaves the last
	 * observation, or the window's end, in its place.
	 */
	public void setBlendTimes( HecTime blendTime, HecTime taperEnd )
	{
		this.blendTime = blendTime == null ? new HecTime() : new HecTime( blendTime );
		this.taperEnd = taperEnd == null ? new HecTime() : new HecTime( taperEnd );
		lastObserved = -2;
	}

	/** The index of the last period of the outflow window at or before the time; -1 before it. */
	private int indexAt( HecTime time )
	{
		LocalDateTime start = outflow.getStartTime();
		if ( start == null  ||  outflow.getInterval() <= 0 )
		{
			return -1;
		}
		long minutes = Duration.between( start, time.getLocalDateTime() ).toMinutes();
		return minutes < 0 ? -1 : (int)Math.min( minutes / outflow.getInterval(), outflow.size() - 1 );
	}

	/** The simulated series takes the outflow's parts with the simulated-flow parameter. */
	public void setPathname( String aPart, String bPart, String fPart )
	{
		simulated.setPathname( aPart, bPart, SeriesKind.SIMULATED_FLOW.name().replace( '_', '-' ), fPart );
	}

	/** The computed outflow before blending. */
	public HmsTimeSeries simulatedSeries()
	{
		return simulated == null ? null : simulated.getSeries();
	}

	/** Starts a run: the simulated series takes the outflow's window and nothing is blended yet. */
	public void prepare()
	{
		LocalDateTime start = outflow.getStartTime();
		if ( start != null )
		{
			simulated.setTimeWindow( start, outflow.getEndTime(), outflow.getInterval() );
		}
		blended = new boolean[outflow.size()];
		lastObserved = -2;
	}

	/** Blends one computed period; a taper with no end of its own ends with the window (a diversion gives its interval as count). */
	public void compute( int period, HecTime time, int count )
	{
		if ( period < 0  ||  period >= outflow.size() )
		{
			return;
		}
		if ( blended.length != outflow.size() )
		{
			blended = new boolean[outflow.size()];
		}
		if ( blended[period] )
		{
			return;
		}
		blended[period] = true;
		double computed = outflow.getValue( period );
		simulated.setValue( period, computed );
		if ( getType() == BlendType.NO_BLEND )
		{
			return;
		}
		int last = lastObserved();
		if ( last < 0 )
		{
			return;
		}
		if ( period <= last )
		{
			double observed = observedAt( period );
			if ( observed != MISSING )
			{
				outflow.setValue( period, observed );
			}
			return;
		}
		double atLast = simulated.getValue( last );
		double observedLast = observedAt( last );
		if ( computed == MISSING  ||  atLast == MISSING )
		{
			return;
		}
		int end = taperEnd.isDefined() ? Math.max( indexAt( taperEnd ), last ) : outflow.size() - 1;
		outflow.setValue( period, blendValue( period, computed, last, observedLast - atLast, end ) );
	}

	/** Blends every period of the outflow not blended yet in this run. */
	public void blend()
	{
		int count = outflow.size() - 1;
		for ( int period = 0;  period <= count;  period++ )
		{
			compute( period, null, count );
		}
	}

	/** The problems that keep the method from blending: no flow gage to blend with. */
	public int countEntries()
	{
		if ( getType() == BlendType.NO_BLEND  ||  element == null )
		{
			return 0;
		}
		return element.hasFlowGage() ? 0 : 1;
	}

	/** The series the method adds to the element's results: the simulated flow. */
	public List getEntries()
	{
		List entries = new ArrayList();
		HmsTimeSeries series = simulatedSeries();
		if ( series != null )
		{
			entries.add( series );
		}
		return entries;
	}

	public List getEntriesFor( ModelCategory category )
	{
		return getEntries();
	}

	private int lastObserved()
	{
		if ( lastObserved == -2 )
		{
			lastObserved = -1;
			if ( element != null  &&  element.hasFlowGage() )
			{
				int from = blendTime.isDefined() ? indexAt( blendTime ) : outflow.size() - 1;
				for ( int i = from;  i >= 0;  i-- )
				{
					if ( observedAt( i ) != MISSING )
					{
						lastObserved = i;
						break;
					}
				}
			}
		}
		return lastObserved;
	}

	private double observedAt( int period )
	{
		TimeSeriesRecord observed = element.getFlowGageSeries();
		LocalDateTime start = outflow.getStartTime();
		if ( observed == null  ||  start == null )
		{
			return MISSING;
		}
		return observed.getValueAt( start.plusMinutes( (long)period * outflow.getInterval() ) );
	}
}
