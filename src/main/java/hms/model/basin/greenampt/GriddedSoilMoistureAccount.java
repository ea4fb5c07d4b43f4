package hms.model.basin.greenampt;

import hms.Dimension2;
import hms.ParamRange;
import hms.model.DoubleParameter;
import hms.model.ElementKind;
import hms.model.Parameter2;
import hms.model.basin.BasinLink;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.terrain.projection.TransformCache;
import hms.util.PropertyEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The gridded soil moisture accounting loss of one subbasin: a grid for each of the ten values
 * the loss samples at a cell (maximum infiltration, impervious area, soil and tension storage, soil
 * percolation, and storage, percolation and coefficient of groundwater layer 1, storage and
 * percolation of layer 2), the scale each grid's values are multiplied by, and the initial
 * storages (percent full) of the soil and the two groundwater layers. The basin file names them
 * "Maximum Infiltration Grid: name", "Maximum Infiltration Scale: 1.2", "Initial Soil Storage
 * Percent: 40" ...
 */
public class GriddedSoilMoistureAccount extends BasinElement
{
	private final String[] grids = new String[ SoilModel.NAMES.length ];
	private final double[] scales = new double[ SoilModel.NAMES.length ];
	private final DoubleParameter initialSoil = percent( SoilModel.INITIAL_SOIL );
	private final DoubleParameter initialGroundwater1 = percent( SoilModel.INITIAL_GW1 );
	private final DoubleParameter initialGroundwater2 = percent( SoilModel.INITIAL_GW2 );
	private final TransformCache transform = new TransformCache();
	/** The block's percent impervious area: the value where no impervious grid is named. */
	private double impervious = -Float.MAX_VALUE;

	public GriddedSoilMoistureAccount( BasinLink link )
	{
		super( link );
		Arrays.fill( grids, "" );
		Arrays.fill( scales, 1.0 );
	}

	/** An initial storage, percent full. */
	private static DoubleParameter percent( int index )
	{
		return new DoubleParameter( ElementKind.UNDEFINED,
			new ParamRange( 0.0, 100.0, 2, Dimension2.NON_DIMENSIONAL, "%", "%" ) );
	}

	@Override
	public LossMethodType getMethodType()
	{
		return LossMethodType.GRIDDED_SOIL_MOISTURE_ACCOUNT;
	}

	@Override
	public boolean isGridded()
	{
		return true;
	}

	@Override
	public void createAccumulator()
	{
		accumulator = new LossAccumulator( this );
	}

	@Override
	public List<? extends Parameter2<?>> getAllParameters()
	{
		List<Parameter2<?>> list = new ArrayList<>();
		list.add( initialSoil );
		list.add( initialGroundwater1 );
		list.add( initialGroundwater2 );
		return list;
	}

	/** Reads the grid names, scales and initial storages of the loss's block; false at its end. */
	@Override
	public boolean applyLossRecords( List<PropertyEntry> entries )
	{
		for ( PropertyEntry entry : entries )
		{
			if ( entry.handled )
				continue;
			if ( entry.name.equalsIgnoreCase( "End" ) )
				return false;
			for ( int i = 0; i < SoilModel.NAMES.length; i++ )
			{
				String name = SoilModel.NAMES[ i ];
				if ( entry.name.equalsIgnoreCase( name + " Grid" ) )
					grids[ i ] = entry.value.trim();
				else if ( entry.name.equalsIgnoreCase( name + " Scale" ) )
					scales[ i ] = Double.parseDouble( entry.value.trim() );
				else if ( entry.name.equalsIgnoreCase( name ) && i >= SoilModel.INITIAL_SOIL && i <= SoilModel.INITIAL_GW2 )
					initial( i ).setValue( DoubleParameter.parse( entry.value ) );
				else if ( entry.name.equalsIgnoreCase( name ) && i == SoilModel.IMPERVIOUS )
					impervious = Double.parseDouble( entry.value.trim() );
				else
					continue;
				entry.handled = true;
			}
		}
		return true;
	}

	private DoubleParameter initial( int index )
	{
		return index == SoilModel.INITIAL_SOIL ? initialSoil
			: index == SoilModel.INITIAL_GW1 ? initialGroundwater1 : initialGroundwater2;
	}

	public DoubleParameter getInitialSoil()
	{
		return initialSoil;
	}

	public DoubleParameter getInitialGroundwater1()
	{
		return initialGroundwater1;
	}

	public DoubleParameter getInitialGroundwater2()
	{
		return initialGroundwater2;
	}

	/** The soil profile and the groundwater layers that have a storage grid. */
	public int getLayerCount()
	{
		if ( grids[ SoilModel.SOIL_STORAGE ].isEmpty() )
			return 0;
		if ( grids[ SoilModel.GW1_STORAGE ].isEmpty() )
			return 1;
		return grids[ SoilModel.GW2_STORAGE ].isEmpty() ? 2 : 3;
	}

	/** The grid named for the value (empty when none is). */
	public String getGrid( int index )
	{
		return grids[ index ];
	}

	public void setGrid( int index, String name )
	{
		grids[ index ] = name == null ? "" : name;
		markModified();
	}

	/** Each grid named and not in the project is reported (44671: the grid, the subbasin); their number. */
	@Override
	public int countErrors()
	{
		int count = 0;
		for ( int i = 0; i < grids.length; i++ )
			count += reportMissingGrid( 44671, grids[ i ], typeOf( i ) );
		return count;
	}

	// -- Values at a cell -- //

	private static GridType typeOf( int index )
	{
		switch ( index )
		{
			case SoilModel.IMPERVIOUS:
				return GridType.IMPERVIOUS_AREA;
			case SoilModel.SOIL_STORAGE:
			case SoilModel.TENSION_STORAGE:
			case SoilModel.GW1_STORAGE:
			case SoilModel.GW2_STORAGE:
				return GridType.STORAGE_CAPACITY;
			case SoilModel.GW1_COEFFICIENT:
			case SoilModel.GW2_COEFFICIENT:
				return GridType.STORAGE_COEFFICIENT;
			default:
				return GridType.PERCOLATION_RATE;
		}
	}

	/**
	 * The value's grid at x, y: grid column and row without a projection, or a point in the
	 * projection; -Float.MAX_VALUE when the grid or its value is missing; 0 for a value of a
	 * groundwater layer that has no storage grid (no layer, as the lumped loss takes one without storage).
	 */
	private double valueAt( int index, double x, double y, String projection )
	{
		String grid = grids[ index ];
		if ( index == SoilModel.IMPERVIOUS && grid.isEmpty() )
			return impervious;
		if ( grid.isEmpty() && index >= SoilModel.GW1_STORAGE && ( index < SoilModel.GW2_STORAGE ? 1 : 2 ) >= getLayerCount() )
			return 0.0;
		GridRecord record = grid.isEmpty() ? null : ModelRegistry.getGridManager().getGridRecord( grid, typeOf( index ) );
		if ( record == null )
			return -Float.MAX_VALUE;
		if ( projection == null || projection.isEmpty() )
			return record.getValueAt( (int)x, (int)y, subbasin.getUnitSystem() );
		double[] point = transform.getTransform( projection, record.getGrid().getProjection() ).transform( x, y );
		return record.getValueAt( point[ 0 ], point[ 1 ], subbasin.getUnitSystem() );
	}

	public double getMaxInfiltrationAt( double x, double y, String projection )
	{
		return valueAt( SoilModel.MAX_INFILTRATION, x, y, projection );
	}

	public double getImperviousAt( double x, double y, String projection )
	{
		return valueAt( SoilModel.IMPERVIOUS, x, y, projection );
	}

	public double getSoilStorageAt( double x, double y, String projection )
	{
		return valueAt( SoilModel.SOIL_STORAGE, x, y, projection );
	}

	public double getTensionStorageAt( double x, double y, String projection )
	{
		return valueAt( SoilModel.TENSION_STORAGE, x, y, projection );
	}

	public double getSoilPercolationAt( double x, double y, String projection )
	{
		return valueAt( SoilModel.SOIL_PERCOLATION, x, y, projection );
	}

	public double getGroundwater1StorageAt( double x, double y, String projection )
	{
		return valueAt( SoilModel.GW1_STORAGE, x, y, projection );
	}

	public double getGroundwater1PercolationAt( double x, double y, String projection )
	{
		return valueAt( SoilModel.GW1_PERCOLATION, x, y, projection );
	}

	public double getGroundwater1CoefficientAt( double x, double y, String projection )
	{
		return valueAt( SoilModel.GW1_COEFFICIENT, x, y, projection );
	}

	public double getGroundwater2StorageAt( double x, double y, String projection )
	{
		return valueAt( SoilModel.GW2_STORAGE, x, y, projection );
	}

	public double getGroundwater2PercolationAt( double x, double y, String projection )
	{
		return valueAt( SoilModel.GW2_PERCOLATION, x, y, projection );
	}

	// -- Scales -- //

	public double getMaxInfiltrationScale()
	{
		return scales[ SoilModel.MAX_INFILTRATION ];
	}

	public double getImperviousScale()
	{
		return scales[ SoilModel.IMPERVIOUS ];
	}

	public double getSoilStorageScale()
	{
		return scales[ SoilModel.SOIL_STORAGE ];
	}

	public double getTensionStorageScale()
	{
		return scales[ SoilModel.TENSION_STORAGE ];
	}

	public double getSoilPercolationScale()
	{
		return scales[ SoilModel.SOIL_PERCOLATION ];
	}

	public double getGroundwater1StorageScale()
	{
		return scales[ SoilModel.GW1_STORAGE ];
	}

	public double getGroundwater1PercolationScale()
	{
		return scales[ SoilModel.GW1_PERCOLATION ];
	}

	public double getGroundwater1CoefficientScale()
	{
		return scales[ SoilModel.GW1_COEFFICIENT ];
	}

	public double getGroundwater2StorageScale()
	{
		return scales[ SoilModel.GW2_STORAGE ];
	}

	public double getGroundwater2PercolationScale()
	{
		return scales[ SoilModel.GW2_PERCOLATION ];
	}
}
