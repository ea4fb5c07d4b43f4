package hms.model.basin.greenampt;

import hms.Dimension2;
import hms.ParamRange;
import hms.model.Parameter2;
import hms.model.basin.BasinLink;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.MeasuredValue;
import hms.model.data.ModelRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.TimeSeriesRecord;
import hms.terrain.projection.TransformCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import hec.heclib.dss.DssDataType;

/**
 * The gridded deficit and constant loss of one subbasin: the names of its four grids (initial
 * deficit, maximum deficit, constant loss rate and percent impervious area) and the ratio each
 * grid's values are scaled by. A setter that changes a setting marks the method modified and tells
 * the NoOpRecorder listeners after the lock is released: the initial, maximum, constant and
 * impervious grid names through onNameSet, onUnitsSet, onLabelSet and onSourceSet, the four
 * ratios through onRecordStart, onRecordEnd, onRecordUpdate and onRecordClose.
 */
public class GriddedDeficitConstantInput extends BasinElement
{
	private String initialLossGrid = "";
	private String maximumLossGrid = "";
	private String constantLossGrid = "";
	private String imperviousGrid = "";
	private final ParamRange initialLossRatio = ratio();
	private final ParamRange maximumLossRatio = ratio();
	private final ParamRange constantLossRatio = ratio();
	private final ParamRange imperviousRatio = ratio();

	public GriddedDeficitConstantInput( BasinLink link )
	{
		super( link );
	}

	/** A copy of the other method's grids and ratios for the subbasin. */
	public GriddedDeficitConstantInput( GriddedDeficitConstantInput other, BasinLink link )
	{
		super( other, link );
		initialLossGrid = other.initialLossGrid;
		maximumLossGrid = other.maximumLossGrid;
		constantLossGrid = other.constantLossGrid;
		imperviousGrid = other.imperviousGrid;
		initialLossRatio.set( other.initialLossRatio );
		maximumLossRatio.set( other.maximumLossRatio );
		constantLossRatio.set( other.constantLossRatio );
		imperviousRatio.set( other.imperviousRatio );
	}

	/** A ratio: a positive factor without units. */
	private static ParamRange ratio()
	{
		return new ParamRange( 0.0, Double.MAX_VALUE, 3, Dimension2.NON_DIMENSIONAL, "", "" );
	}

	@Override
	public LossMethodType getMethodType()
	{
		return LossMethodType.GRIDDED_DEFICIT_CONSTANT;
	}

	/** The accumulator sums the weights of the cells the method computes. */
	@Override
	public void createAccumulator()
	{
		accumulator = new LossAccumulator( this );
	}

	/** The method's settings are grid names and ratios; it has no parameters of its own. */
	@Override
	public List<? extends Parameter2<?>> getAllParameters()
	{
		return new ArrayList<Parameter2<?>>();
	}

	/** Each grid named and not in the project is reported (44670: the grid, the subbasin); their number. */
	@Override
	public int countErrors()
	{
		return reportMissingGrid( 44670, initialLossGrid, GridType.MOISTURE_DEFICIT )
			+ reportMissingGrid( 44670, maximumLossGrid, GridType.MOISTURE_DEFICIT )
			+ reportMissingGrid( 44670, constantLossGrid, GridType.PERCOLATION_RATE )
			+ reportMissingGrid( 44670, imperviousGrid, GridType.IMPERVIOUS_AREA );
	}

	// -- Grids -- //

	public String getInitialLossGrid()
	{
		return initialLossGrid;
	}

	public String getMaximumLossGrid()
	{
		return maximumLossGrid;
	}

	public String getConstantLossGrid()
	{
		return constantLossGrid;
	}

	public String getImperviousGrid()
	{
		return imperviousGrid;
	}

	public void setInitialLossGrid( String grid )
	{
		if ( changeGrid( initialLossGrid, grid, g -> initialLossGrid = g ) )
			notifyRecorders( r -> r.onNameSet( initialLossGrid ) );
	}

	public void setMaximumLossGrid( String grid )
	{
		if ( changeGrid( maximumLossGrid, grid, g -> maximumLossGrid = g ) )
			notifyRecorders( r -> r.onUnitsSet( maximumLossGrid ) );
	}

	public void setConstantLossGrid( String grid )
	{
		if ( changeGrid( constantLossGrid, grid, g -> constantLossGrid = g ) )
			notifyRecorders( r -> r.onLabelSet( constantLossGrid ) );
	}

	public void setImperviousGrid( String grid )
	{
		if ( changeGrid( imperviousGrid, grid, g -> imperviousGrid = g ) )
			notifyRecorders( r -> r.onSourceSet( imperviousGrid ) );
	}

	/** Stores the new name (null as empty) under the lock; true when it differs from the old. */
	private boolean changeGrid( String old, String grid, Consumer<String> store )
	{
		String name = grid == null ? "" : grid;
		if ( Objects.equals( old, name ) )
			return false;
		lock.lock();
		try
		{
			store.accept( name );
		}
		finally
		{
			lock.unlock();
		}
		return true;
	}

	// -- Ratios -- //

	public ParamRange getInitialLossRatio()
	{
		return initialLossRatio;
	}

	public ParamRange getMaximumLossRatio()
	{
		return maximumLossRatio;
	}

	public ParamRange getConstantLossRatio()
	{
		return constantLossRatio;
	}

	public ParamRange getImperviousRatio()
	{
		return imperviousRatio;
	}

	public int setInitialLossRatio( String text )
	{
		return changeRatio( initialLossRatio, text, r -> r.onRecordStart( initialLossRatio ) );
	}

	public int setMaximumLossRatio( String text )
	{
		return changeRatio( maximumLossRatio, text, r -> r.onRecordEnd( maximumLossRatio ) );
	}

	public int setConstantLossRatio( String text )
	{
		return changeRatio( constantLossRatio, text, r -> r.onRecordUpdate( constantLossRatio ) );
	}

	public int setImperviousRatio( String text )
	{
		return changeRatio( imperviousRatio, text, r -> r.onRecordClose( imperviousRatio ) );
	}

	/** The factor the initial deficit grid's values are scaled by; 1 when no ratio is given. */
	public double getInitialDeficitScale()
	{
		return scale( initialLossRatio );
	}

	public double getMaximumDeficitScale()
	{
		return scale( maximumLossRatio );
	}

	public double getPercolationScale()
	{
		return scale( constantLossRatio );
	}

	public double getImperviousScale()
	{
		return scale( imperviousRatio );
	}

	private static double scale( ParamRange ratio )
	{
		return ratio.isSet() ? ratio.doubleValue() : 1.0;
	}

	/**
	 * Sets the ratio from its text under the lock. A text that is no number leaves it as it was
	 * and gives -1; otherwise the range check is returned and a changed ratio is reported.
	 */
	private int changeRatio( ParamRange ratio, String text, Consumer<NoOpRecorder> callback )
	{
		String before = ratio.toString();
		int status;
		lock.lock();
		try
		{
			status = ratio.parse( text );
		}
		finally
		{
			lock.unlock();
		}
		if ( status != -1 && !before.equals( ratio.toString() ) )
			notifyRecorders( callback );
		return status;
	}

	/** Marks the method modified and passes the change to the NoOpRecorder listeners. */
	private void notifyRecorders( Consumer<NoOpRecorder> callback )
	{
		markModified();
		List<LossParameterListener> copy;
		synchronized ( listeners )
		{
			copy = new ArrayList<>( listeners );
		}
		for ( LossParameterListener l : copy )
		{
			if ( l instanceof NoOpRecorder recorder )
				callback.accept( recorder );
		}
	}

	// -- Values at a cell, as the deficit and constant loss method samples them -- //

	/** Reprojects the points the values are read at to each grid's projection. */
	private final TransformCache transform = new TransformCache();

	/**
	 * The initial deficit grid's value at x, y: grid column and row without a projection, or a
	 * point in the projection; -Float.MAX_VALUE when the grid or its value is missing.
	 */
	public double getInitialDeficit( double x, double y, String projection )
	{
		return valueAt( initialLossGrid, GridType.MOISTURE_DEFICIT, x, y, projection );
	}

	public double getMaximumDeficit( double x, double y, String projection )
	{
		return valueAt( maximumLossGrid, GridType.MOISTURE_DEFICIT, x, y, projection );
	}

	/** The constant loss (percolation) rate grid's value at x, y. */
	public double getPercolation( double x, double y, String projection )
	{
		return valueAt( constantLossGrid, GridType.PERCOLATION_RATE, x, y, projection );
	}

	public double getImpervious( double x, double y, String projection )
	{
		return valueAt( imperviousGrid, GridType.IMPERVIOUS_AREA, x, y, projection );
	}

	private double valueAt( String grid, GridType type, double x, double y, String projection )
	{
		GridRecord record = grid == null || grid.isEmpty() ? null
			: ModelRegistry.getGridManager().getGridRecord( grid, type );
		if ( record == null )
			return -Float.MAX_VALUE;
		if ( projection == null || projection.isEmpty() )
			return record.getValueAt( (int)x, (int)y, subbasin.getUnitSystem() );
		double[] point = transform.getTransform( projection, record.getGrid().getProjection() ).transform( x, y );
		return record.getValueAt( point[0], point[1], subbasin.getUnitSystem() );
	}

	// -- Basin averages of the cells (WeightedAccumulator) -- //

	private TimeSeriesRecord deficitSeries;
	private TimeSeriesRecord soilStorageSeries;
	private TimeSeriesRecord percolationSeries;

	/** The basin-average moisture deficit, MM or IN. */
	public TimeSeriesRecord getDeficitSeries()
	{
		if ( deficitSeries == null )
			deficitSeries = depthSeries( SeriesKind.MOISTURE_DEFICIT );
		return deficitSeries;
	}

	/** The basin-average soil storage, MM or IN. */
	public TimeSeriesRecord getSoilStorageSeries()
	{
		if ( soilStorageSeries == null )
			soilStorageSeries = depthSeries( SeriesKind.SOIL_STORAGE );
		return soilStorageSeries;
	}

	/** The basin-average percolation of each step, MM or IN. */
	public TimeSeriesRecord getPercolationSeries()
	{
		if ( percolationSeries == null )
			percolationSeries = depthSeries( SeriesKind.SOIL_PERCOLATION );
		return percolationSeries;
	}

	private static TimeSeriesRecord depthSeries( SeriesKind kind )
	{
		TimeSeriesRecord series = new TimeSeriesRecord(
			kind == SeriesKind.SOIL_PERCOLATION ? DssDataType.PER_CUM : DssDataType.INST_VAL, 2, new MeasuredValue( "MM", "IN",
				MeasuredValue.conversionFactor( 101, 201 ) ) );
		series.setKind( kind );
		return series;
	}
}
