package hms.model.basin.erosion;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecTime;

import hms.model.data.HmsTimeSeries;
import hms.model.data.MeasuredValue;
import hms.model.data.SeriesTag;
import hms.model.data.TimeSeriesRecord;
import hms.model.project.Project2;

import java.util.ArrayList;
import java.util.List;

/**
 * An element's sediment load: one series per sediment class of the compute settings, finest
 * first, and their total, in tonnes (SI) or tons (English). The total is the load series the
 * element's observed sediment gage is compared with.
 */
public class SedimentLoadSeries
{
	private static final double MISSING = -3.4028234663852886E38;

	private final DssDataType dataType;
	private final TimeSeriesRecord total;
	private List< TimeSeriesRecord > grades = new ArrayList<>();

	public SedimentLoadSeries( ComputeSettings settings, SeriesTag tag, DssDataType dataType )
	{
		this.dataType = dataType;
		total = newSeries( tag );
		for ( int i = 0;  i < settings.getClassCount();  i++ )
		{
			grades.add( newSeries( tag ) );
		}
	}

	private TimeSeriesRecord newSeries( SeriesTag tag )
	{
		TimeSeriesRecord series = new TimeSeriesRecord( dataType, 2, new MeasuredValue( "TONNES", "TONS", MeasuredValue.conversionFactor( 171, 271 ) ) );
		series.setKind( tag.getKind() );
		return series;
	}

	private List< TimeSeriesRecord > all()
	{
		List< TimeSeriesRecord > list = new ArrayList<>();
		list.add( total );
		list.addAll( grades );
		return list;
	}

	public void setTimeWindow( HecTime start, HecTime end, int interval )
	{
		for ( TimeSeriesRecord series : all() )
		{
			series.setTimeWindow( start, end, interval );
		}
	}

	public void setTimes( HecTime start, HecTime end, int interval )
	{
		setTimeWindow( start, end, interval );
	}

	public void setTimeWindow( Project2 window )
	{
		setTimeWindow( window.getStartTime(), window.getEndTime(), window.getIntervalMinutes() );
	}

	/** The total takes the C part; each class's series adds its class number ("LOAD-1" ...). */
	public void setPathname( String aPart, String bPart, String cPart, String fPart )
	{
		total.setPathname( aPart, bPart, cPart, fPart );
		for ( int i = 0;  i < grades.size();  i++ )
		{
			grades.get( i ).setPathname( aPart, bPart, cPart + "-" + ( i + 1 ), fPart );
		}
	}

	public void setUnitSystem( int unitSystem )
	{
		for ( TimeSeriesRecord series : all() )
		{
			series.setUnitSystem( unitSystem );
		}
	}

	/** The total load. */
	public TimeSeriesRecord getLoadSeries()
	{
		return total;
	}

	/** The load of each class, finest first. */
	public List< TimeSeriesRecord > getGrades()
	{
		return grades;
	}

	/** Takes copies of the classes of another load: their kind, units, window and values. */
	public void setGrades( List< TimeSeriesRecord > grades )
	{
		List< TimeSeriesRecord > copies = new ArrayList<>();
		for ( TimeSeriesRecord grade : grades )
		{
			TimeSeriesRecord copy = new TimeSeriesRecord( grade.getDataType(), grade.getUnitSystem(), grade.getConverter() );
			copy.setKind( grade.getKind() );
			if ( grade.getStartTime() != null )
			{
				copy.setTimeWindow( grade.getStartTime(), grade.getEndTime(), grade.getInterval() );
				copy.setValues( grade.getValues() );
			}
			copies.add( copy );
		}
		this.grades = copies;
	}

	/** The series of the total and of each class, as the results list them. */
	public List< HmsTimeSeries > getSeriesList()
	{
		List< HmsTimeSeries > list = new ArrayList<>();
		for ( TimeSeriesRecord series : all() )
		{
			list.add( series.getSeries() );
		}
		return list;
	}

	/** Sets every value of the total and of the classes missing. */
	public void clear()
	{
		for ( TimeSeriesRecord series : all() )
		{
			series.clear();
		}
	}

	/** The total of each period: the sum of the classes' loads; missing where all are missing. */
	public void computeTotals()
	{
		for ( int i = 0;  i < total.size();  i++ )
		{
			double sum = MISSING;
			for ( TimeSeriesRecord grade : grades )
			{
				double v = grade.getValue( i );
				if ( v != MISSING )
				{
					sum = sum == MISSING ? v : sum + v;
				}
			}
			total.setValue( i, sum );
		}
	}

	/** Adds the other load, class by class and period by period, and recomputes the total. */
	public void add( SedimentLoadSeries other )
	{
		for ( int g = 0;  g < Math.min( grades.size(), other.grades.size() );  g++ )
		{
			TimeSeriesRecord to = grades.get( g );
			TimeSeriesRecord from = other.grades.get( g );
			if ( to == from )
			{
				continue;
			}
			for ( int i = 0;  i < to.size();  i++ )
			{
				double v = from.getValue( i );
				if ( v == MISSING )
				{
					continue;
				}
				double w = to.getValue( i );
				to.setValue( i, w == MISSING ? v : w + v );
			}
		}
		computeTotals();
	}

	/**
	 * Each series of the total and the classes forgets what its last read or write of the store
	 * found (TimeSeriesRecord.reset); the values stay.
	 */
	public void reset()
	{
		for ( TimeSeriesRecord series : all() )
		{
			series.reset();
		}
	}

	/** The load is computed: its series are written to the store. */
	public void complete()
	{
		for ( TimeSeriesRecord series : all() )
		{
			series.refresh();
		}
	}

	/** The series of the total and of each class (getSeriesList). */
	public List< HmsTimeSeries > getDataSets()
	{
		return getSeriesList();
	}

	/** Makes room for count periods in the total and in each class; new values are missing. */
	public void allocate( int count )
	{
		for ( TimeSeriesRecord series : all() )
		{
			series.setSize( count );
		}
	}

	/** The element (by index) has no load to compute: every value is missing. */
	public void markEmpty( int elementIndex )
	{
		clear();
	}

	/** The load is computed (complete). */
	public void finish()
	{
		complete();
	}

	/** The total load (getLoadSeries), as the 2-D connections set it from the mesh. */
	public TimeSeriesRecord getTotal()
	{
		return total;
	}

	/** Makes room for count values in the total and each class, all missing. */
	public void initialize( int count )
	{
		for ( TimeSeriesRecord series : all() )
		{
			series.initialize( count );
		}
	}

	public void setStartTime( HecTime start )
	{
		for ( TimeSeriesRecord series : all() )
		{
			series.setStartTime( start );
		}
	}

	/** Keeps only the first count values of the total and each class. */
	public void truncate( int count )
	{
		for ( TimeSeriesRecord series : all() )
		{
			series.truncate( count );
		}
	}

	/** Writes the total and each class to the store. */
	public void write()
	{
		for ( TimeSeriesRecord series : all() )
		{
			series.write();
		}
	}

	public void allocate( HecTime start, HecTime end, int interval )
	{
		setTimeWindow( start, end, interval );
	}

	/**
	 * Writes the total under the parameter and each class under the parameter with its class
	 * number (as setPathname), to the store file, location (B part) and run (F part).
	 */
	public void storeRecord( String fileName, String location, String parameter, String runName )
	{
		total.storeRecord( fileName, location, parameter, runName );
		for ( int i = 0;  i < grades.size();  i++ )
		{
			grades.get( i ).storeRecord( fileName, location, parameter + "-" + ( i + 1 ), runName );
		}
	}
}
