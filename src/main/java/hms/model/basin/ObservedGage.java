package hms.model.basin;

import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;

import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.data.TimeSeriesRecord;
import hms.model.project.Project2;

/**
 * An element's observed gage: the name of a gage of one type in the project, the observed series
 * read from it over the run window, and the residual series, observed minus what the element
 * computed. A gage with no name is not enabled. The observed series is read once per run; setValid
 * (false) or clear makes the next compute read it again. Subclasses make the series, in the units
 * and of the kinds of their gage type (001 FlowGage, StageGage and SedimentGage are the same
 * gages).
 */
public abstract class ObservedGage
{
	private static final double MISSING = -3.4028234663852886E38;

	private BasinElement4 owner;
	private String name = "";
	private boolean valid;
	private boolean upToDate;

	protected ObservedGage( BasinElement4 owner )
	{
		this.owner = owner;
	}

	/** A copy of the source gage for another element: the same gage name, nothing read yet. */
	protected ObservedGage( ObservedGage source, BasinElement4 owner )
	{
		this( owner );
		name = source.name;
	}

	public abstract GageType getGageType();

	public abstract TimeSeriesRecord getObservedSeries();

	public abstract TimeSeriesRecord getResidualSeries();

	/** The cumulative observed series; gages without one throw UnsupportedOperationException. */
	public abstract TimeSeriesRecord getCumulativeSeries();

	public BasinElement4 getOwnerElement()
	{
		return owner;
	}

	public TimeSeriesRecord getSeries()
	{
		return getObservedSeries();
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Sets the gage name (null is no gage); true when it changed. A new name drops what was read
	 * for the old one.
	 */
	public boolean setName( String newName )
	{
		if ( newName == null )
		{
			newName = "";
		}
		if ( name.equals( newName ) )
		{
			return false;
		}
		name = newName;
		valid = false;
		return true;
	}

	public boolean isEnabled()
	{
		return name.length() > 0;
	}

	/** The gage in the project, or null when there is none of this name and type. */
	public DataGage getGageData()
	{
		if ( !isEnabled() )
		{
			return null;
		}
		return ModelRegistry.findSeries( name, getGageType() );
	}

	public boolean hasData()
	{
		return getObservedSeries().hasData();
	}

	public void setValid( boolean valid )
	{
		this.valid = valid;
	}

	public boolean isUpToDate()
	{
		return upToDate;
	}

	public void setUpToDate( boolean upToDate )
	{
		this.upToDate = upToDate;
	}

	/**
	 * Reads the gage over the run window into the observed series, unless it was already read for
	 * this run. Returns 0, or -1 without a gage or without values in the window.
	 */
	public int compute( Project2 run )
	{
		if ( valid  &&  hasData() )
		{
			return 0;
		}
		DataGage gage = getGageData();
		if ( gage == null  ||  run == null )
		{
			return -1;
		}
		TimeSeriesRecord observed = getObservedSeries();
		HecTime start = run.getStartTime();
		HecTime end = run.getEndTime();
		int interval = run.getIntervalMinutes();
		observed.setTimeWindow( start, end, interval );
		doubleArrayContainer values = new doubleArrayContainer();
		int count = gage.getIntervalValues( start, end, interval, observed.getUnitSystem(), 0, values );
		for ( int i = 0;  i < Math.min( count, values.length );  i++ )
		{
			observed.setValue( i, values.array[i] );
		}
		computeCumulative( observed, interval );
		valid = true;
		return count > 0 ? 0 : -1;
	}

	/** Gages with a cumulative series fill it from the observed one (see FlowGage). */
	protected void computeCumulative( TimeSeriesRecord observed, int interval )
	{
	}

	/**
	 * Reads the gage for the run when needed and makes the residual series: the observed value
	 * less the computed one, missing where either is. Returns the compute status.
	 */
	public int computeInto( Project2 run, TimeSeriesRecord computed )
	{
		int status = compute( run );
		if ( status != 0 )
		{
			return status;
		}
		TimeSeriesRecord observed = getObservedSeries();
		TimeSeriesRecord residual = getResidualSeries();
		residual.setTimeWindow( observed.getStartTime(), observed.getEndTime(), observed.getInterval() );
		for ( int i = 0;  i < observed.size();  i++ )
		{
			double o = observed.getValue( i );
			double c = computed.getValueAt( observed.getStartTime().plusMinutes( (long)i * observed.getInterval() ) );
			residual.setValue( i, o == MISSING  ||  c == MISSING ? MISSING : o - c );
		}
		return 0;
	}

	/** The run is done with the gage: the next run reads it again. */
	public void clear( Project2 run )
	{
		valid = false;
	}

	public void setTimes( HecTime start, HecTime end, int interval )
	{
		getObservedSeries().setTimeWindow( start, end, interval );
		getResidualSeries().setTimeWindow( start, end, interval );
		valid = false;
	}

	/** Each series is stored under the name of its kind as C part (OBSERVED-FLOW ...). */
	public void setPathname( String aPart, String bPart, String fPart )
	{
		setPathname( getObservedSeries(), aPart, bPart, fPart );
		setPathname( getResidualSeries(), aPart, bPart, fPart );
	}

	protected static void setPathname( TimeSeriesRecord series, String aPart, String bPart, String fPart )
	{
		series.setPathname( aPart, bPart, series.getKind().name().replace( '_', '-' ), fPart );
	}

	public void dispose()
	{
		owner = null;
	}

	/** A gage of a kind the run cannot take (the sediment and stage gages refuse it). */
	public void setUnsupported( Project2 project )
	{
		throw new UnsupportedOperationException();
	}

	/** Takes the record chosen for the gage (the gages that keep a gage record note it there). */
	public void applyData( TimeSeriesRecord item )
	{
	}

	/** The run's output selection decides which of the gage's series are written. */
	public void applyDataSet( hms.client.view.ElementSelector view )
	{
		getObservedSeries().applySelection( view );
		getResidualSeries().applySelection( view );
	}

	/** The names the gage's observed and residual series are shown under. */
	protected String getObservedLabel()
	{
		return getObservedSeries().getKind().name();
	}

	protected String getResidualLabel()
	{
		return getResidualSeries().getKind().name();
	}
}
