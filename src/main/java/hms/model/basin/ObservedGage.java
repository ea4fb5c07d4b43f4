package hms.model.basin;

import hec.heclib.util.HecTime;

import hms.client.view.ElementSelector;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.TimeSeriesRecord;
import hms.model.project.Project2;
import hms.output.selection.SelectionManager;

/**
 * An element's observed gage: the name of a gage of one type in the project, the observed series
 * read from it over the run window, and the residual series, what the element computed less the
 * observed. A gage with no name is not enabled. 002's BasinDataComputation reads the gage, makes
 * the residual and the cumulative volume; setValid(false) or clear makes the next compute read it
 * again. Subclasses make the series, in the units and of the kinds of their gage type (001
 * FlowGage, StageGage, ReservoirStageGage and SedimentGage, which 001 bases on a BasinElement).
 */
public abstract class ObservedGage extends BasinDataComputation
{
	protected ObservedGage( BasinElement4 owner )
	{
		super( owner );
	}

	/** A copy of the source gage for another element: the same gage name, nothing read yet. */
	protected ObservedGage( ObservedGage source, BasinElement4 owner )
	{
		super( source, owner );
	}

	public abstract GageType getGageType();

	public abstract TimeSeriesRecord getObservedSeries();

	public abstract TimeSeriesRecord getResidualSeries();

	/** The cumulative observed series; gages without one throw UnsupportedOperationException. */
	public abstract TimeSeriesRecord getCumulativeSeries();

	@Override
	public GageType getParameterType()
	{
		return getGageType();
	}

	@Override
	public TimeSeriesRecord getSeries()
	{
		return getObservedSeries();
	}

	@Override
	public TimeSeriesRecord getTempSeries()
	{
		return getResidualSeries();
	}

	@Override
	public TimeSeriesRecord getResultSeries()
	{
		return getCumulativeSeries();
	}

	/**
	 * The gage keeps its own observed series, in the units and of the kind of its type: a fresh
	 * series from the run empties it for the new read.
	 */
	@Override
	public void setSeries( TimeSeriesRecord series )
	{
		if ( series != getObservedSeries() )
		{
			getObservedSeries().setValues( new double[0] );
		}
	}

	/** The gage's series are selected for output through applyDataSet, with the run's selection. */
	@Override
	public void setListener( SelectionManager listener )
	{
	}

	@Override
	protected String getDisplayName()
	{
		return getObservedLabel();
	}

	@Override
	protected String getSourceLabel()
	{
		return getResidualLabel();
	}

	public BasinElement4 getOwnerElement()
	{
		return getContext();
	}

	public String getName()
	{
		return getDataSetName();
	}

	/**
	 * Sets the gage name (null is no gage); true when it changed. A new name drops what was read
	 * for the old one.
	 */
	public boolean setName( String newName )
	{
		return setDataSetName( newName );
	}

	public boolean isEnabled()
	{
		return getName().length() > 0;
	}

	/** The gage in the project, or null when there is none of this name and type. */
	public DataGage getGageData()
	{
		if ( !isEnabled() )
		{
			return null;
		}
		return getDataSet();
	}

	/** Whether the observed series holds values read from the gage (the elements' has*Data). */
	@Override
	public boolean hasData()
	{
		return getObservedSeries().hasData();
	}

	public void setValid( boolean valid )
	{
		setSkipped( valid );
	}

	public boolean isUpToDate()
	{
		return isSkipped();
	}

	public void setUpToDate( boolean upToDate )
	{
		setSkipped( upToDate );
	}

	/**
	 * Reads the gage over the run window into the observed series, unless it was already read for
	 * this run and still holds the values, and sums the cumulative volume where the gage has one. Returns 0, or the negative
	 * status of the read.
	 */
	public int compute( Project2 run )
	{
		if ( run == null )
		{
			return -1;
		}
		if ( !hasData() )
		{
			// the series was emptied (a new window) since it was read: read it again
			setSkipped( false );
		}
		int status = loadSeries( run );
		if ( status == 0 )
		{
			computeVolume( run );
		}
		return status;
	}

	/** Gages with a cumulative series sum it from the observed one (see ObservedFlowGage). */
	protected void computeVolume( Project2 run )
	{
	}

	/**
	 * Reads the gage for the run when needed and makes the residual series from the computed one.
	 * Returns the compute status.
	 */
	public int computeInto( Project2 run, TimeSeriesRecord computed )
	{
		if ( run == null )
		{
			return -1;
		}
		getResidualSeries().setTimeWindow( run );
		int status = computeDifference( run, computed );
		if ( status == 0 )
		{
			computeVolume( run );
		}
		return status;
	}

	/** The run is done with the gage: the next run reads it again. */
	public void clear( Project2 run )
	{
		setSkipped( false );
	}

	public void setTimes( HecTime start, HecTime end, int interval )
	{
		getObservedSeries().setTimeWindow( start, end, interval );
		getResidualSeries().setTimeWindow( start, end, interval );
		setSkipped( false );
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
		releaseHandle();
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
	public void applyDataSet( ElementSelector view )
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
