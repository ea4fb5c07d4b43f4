package hms.model.compute;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.util.HecTime;

import hms.client.view.ElementSelector;
import hms.io.ControlDurations;

import hms.model.basin.BasinElement4;
import hms.model.data.DataCategory;
import hms.model.data.HmsTimeSeries;
import hms.model.data.TimeSeriesRecord;
import hms.model.element.SaveOption;
import hms.output.selection.SelectionManager;
import hms.util.TimeConverter;
import hms.model.element.ModelContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * The store file a run writes its results to. The compute hands it what it computed
 * (write: element series, or whole elements, whose outflow series are written) and each flush
 * writes what was handed to it since the last one into the file; as the compute's ModelContainer
 * it also keeps the status text, progress and time of the step finished last.
 */
public class RunOutputStore implements ModelContainer
{
	private final String fileName;
	private final Set<Object> pending = new LinkedHashSet<>();
	private String statusText = "";
	private int progress;
	private final HecTime time = new HecTime();
	private int failures;
	private SelectionManager selection;

	public RunOutputStore( String fileName )
	{
		this.fileName = fileName;
	}

	public String getFileName()
	{
		return fileName;
	}

	/**
	 * The run's output selection: an element handed over then has each computed series the
	 * selection includes written, not only its outflow. Observed series stay in their gage's store.
	 */
	public void setSelection( SelectionManager selection )
	{
		this.selection = selection;
	}

	/** Takes the series (TimeSeriesRecord) or elements (BasinElement4) to write at the next flush. */
	public void write( Collection items )
	{
		synchronized ( pending )
		{
			pending.addAll( items );
		}
	}

	/** Writes everything handed over since the last flush to the store file. */
	@Override
	public void flush()
	{
		List<Object> items;
		synchronized ( pending )
		{
			items = new ArrayList<>( pending );
			pending.clear();
		}
		for ( Object item : items )
		{
			if ( item instanceof TimeSeriesRecord record )
			{
				store( record );
			}
			else if ( item instanceof BasinElement4 element && selection != null )
			{
				storeSelected( element );
			}
			else if ( item instanceof BasinElement4 element )
			{
				store( element.getOutflow() );
			}
		}
	}

	/**
	 * Writes the element's computed series that the run's selection includes, in place of the
	 * records an earlier compute wrote of them (of a longer window, another interval, or left out).
	 */
	private void storeSelected( BasinElement4 element )
	{
		HecDSSUtilities dss = new HecDSSUtilities();
		dss.setDSSFileName( fileName );
		for ( Object o : element.getSeriesOf( DataCategory.ALL ) )
		{
			HmsTimeSeries series = (HmsTimeSeries) o;
			if ( series.getSource() instanceof TimeSeriesRecord record && series.getTag() != null
					&& !ElementSelector.isObserved( series.getTag().getKind() ) )
			{
				TimeSeriesRecord out = selection.checkSelection( element.getName(), series.getTag(), record.getIntervalMinutes(), SaveOption.ALL )
					? atInterval( record, ControlDurations.fromLabel( selection.lookupValue( element.getName(), series.getTag() ) ) ) : null;
				if ( !record.getSeries().cPart().isEmpty() )
				{
					// an earlier compute's records: a series left out, kept at another interval or over a longer window
					dss.delete( new Vector<>( Arrays.asList( dss.getCatalog( false, "/*/" + record.getSeries().bPart() + "/"
						+ record.getSeries().cPart() + "/*/*/" + record.getSeries().fPart() + "/" ) ) ) );
				}
				if ( out != null )
				{
					store( out );
				}
			}
		}
		dss.close();
	}

	/**
	 * The record at the output interval (minutes) the selection records it at, when that is a
	 * longer whole multiple of its step: instantaneous values at the interval's ends, period
	 * amounts summed and period averages averaged over it; otherwise the record itself.
	 */
	private static TimeSeriesRecord atInterval( TimeSeriesRecord record, int minutes )
	{
		int step = record.getIntervalMinutes();
		if ( step <= 0 || minutes <= step || minutes % step != 0 || record.getStartTime() == null )
		{
			return record;
		}
		int k = minutes / step;
		TimeSeriesRecord out = new TimeSeriesRecord( record.getDataType(), record.getUnitSystem(), record.getConverter() );
		out.setKind( record.getKind() );
		out.setTimeWindow( record.getStartTime(), record.getEndTime(), minutes );
		out.setPathname( record.getPathname() );
		boolean period = record.getDataType() == DssDataType.PER_CUM || record.getDataType() == DssDataType.PER_AVER;
		for ( int j = 0; j < out.size(); j++ )
		{
			double sum = 0.0;
			for ( int i = j * k - k + 1; period && j > 0 && i <= j * k; i++ )
			{
				sum += record.getValue( i );
			}
			out.setValue( j, !period || j == 0 ? record.getValue( j * k ) : record.getDataType() == DssDataType.PER_AVER ? sum / k : sum );
		}
		return out;
	}

	private void store( TimeSeriesRecord record )
	{
		if ( record == null )
		{
			return;
		}
		attach( record );
		if ( record.flush() < 0 )
		{
			failures++;
		}
	}

	/**
	 * The record's store series names the run's file at the record's interval (the E part of its
	 * pathname) and window: the record is written there, where the element's series reads it back.
	 */
	public void attach( TimeSeriesRecord record )
	{
		record.toTimeSeries().setDSSFileName( fileName );
		if ( record.getIntervalMinutes() > 0 )
		{
			record.toTimeSeries().setInterval( record.getIntervalMinutes() );
		}
		if ( record.getStartTime() != null )
		{
			record.toTimeSeries().setStartTime( TimeConverter.toHecTime( record.getStartTime() ) );
			record.toTimeSeries().setEndTime( TimeConverter.toHecTime( record.getEndTime() ) );
		}
	}

	/** How many series could not be written. */
	public int getFailureCount()
	{
		return failures;
	}

	@Override
	public void setStatusText( String text )
	{
		statusText = text == null ? "" : text;
	}

	public String getStatusText()
	{
		return statusText;
	}

	@Override
	public void setProgress( int percent )
	{
		progress = percent;
	}

	public int getProgress()
	{
		return progress;
	}

	/** The end of the step whose results the next flush writes. */
	@Override
	public void setTime( HecTime time )
	{
		this.time.set( time );
	}

	public HecTime getTime()
	{
		return new HecTime( time );
	}
}
