package hms.model.basin.greenampt;

import hec.heclib.dss.DssDataType;

import hms.ParamRange;
import hms.model.basin.BasinLink;
import hms.model.data.MeasuredValue;
import hms.model.data.SeriesKind;
import hms.model.data.TimeSeriesRecord;

/**
 * The gridded soil moisture accounting loss of a subbasin as its table rows and its accumulator
 * see it: the grid named for each value and the initial storages, whether it has groundwater
 * layers 1 and 2, and the subbasin averages of its cells that the accumulator (ParameterAccumulator)
 * writes at each step: infiltration, surface and soil storage, and the storage, percolation and
 * flow of each groundwater layer (MM or IN).
 */
public class GriddedSmaLoss extends GriddedSoilMoistureAccount
{
	private TimeSeriesRecord infiltrationSeries;
	private TimeSeriesRecord surfaceStorageSeries;
	private TimeSeriesRecord soilStorageSeries;
	private TimeSeriesRecord gw1StorageSeries;
	private TimeSeriesRecord gw1PercolationSeries;
	private TimeSeriesRecord gw1FlowSeries;
	private TimeSeriesRecord gw2StorageSeries;
	private TimeSeriesRecord gw2PercolationSeries;
	private TimeSeriesRecord gw2FlowSeries;

	public GriddedSmaLoss( BasinLink link )
	{
		super( link );
	}

	@Override
	public void createAccumulator()
	{
		accumulator = new ParameterAccumulator( this );
	}

	/** True when groundwater layer 1 has a storage grid. */
	public boolean hasGw1Layer()
	{
		return getLayerCount() >= 2;
	}

	/** True when groundwater layer 2 has a storage grid. */
	public boolean hasGw2Layer()
	{
		return getLayerCount() >= 3;
	}

	// -- Grids and initial storages -- //

	public String getMaxInfiltrationGrid()
	{
		return getGrid( SoilModel.MAX_INFILTRATION );
	}

	public String getSoilStorageGrid()
	{
		return getGrid( SoilModel.SOIL_STORAGE );
	}

	public String getTensionStorageGrid()
	{
		return getGrid( SoilModel.TENSION_STORAGE );
	}

	public String getSoilPercolationGrid()
	{
		return getGrid( SoilModel.SOIL_PERCOLATION );
	}

	public String getGroundwater1StorageGrid()
	{
		return getGrid( SoilModel.GW1_STORAGE );
	}

	public String getGroundwater1PercolationGrid()
	{
		return getGrid( SoilModel.GW1_PERCOLATION );
	}

	public String getGroundwater1CoefficientGrid()
	{
		return getGrid( SoilModel.GW1_COEFFICIENT );
	}

	public String getGroundwater2StorageGrid()
	{
		return getGrid( SoilModel.GW2_STORAGE );
	}

	public String getGroundwater2PercolationGrid()
	{
		return getGrid( SoilModel.GW2_PERCOLATION );
	}

	public String getGroundwater2CoefficientGrid()
	{
		return getGrid( SoilModel.GW2_COEFFICIENT );
	}

	public ParamRange getSoilInitialStorage()
	{
		return getInitialSoil().getRange();
	}

	public ParamRange getGroundwater1InitialStorage()
	{
		return getInitialGroundwater1().getRange();
	}

	public ParamRange getGroundwater2InitialStorage()
	{
		return getInitialGroundwater2().getRange();
	}

	// -- Subbasin averages -- //

	private static TimeSeriesRecord depthSeries( SeriesKind kind )
	{
		TimeSeriesRecord series = new TimeSeriesRecord( DssDataType.INST_VAL, 2,
			new MeasuredValue( "MM", "IN", MeasuredValue.conversionFactor( 101, 201 ) ) );
		series.setKind( kind );
		return series;
	}

	public TimeSeriesRecord getInfiltrationSeries()
	{
		if ( infiltrationSeries == null )
			infiltrationSeries = depthSeries( SeriesKind.INFILTRATION );
		return infiltrationSeries;
	}

	public TimeSeriesRecord getSurfaceStorageSeries()
	{
		if ( surfaceStorageSeries == null )
			surfaceStorageSeries = depthSeries( SeriesKind.SURFACE_STORAGE );
		return surfaceStorageSeries;
	}

	public TimeSeriesRecord getSoilStorageSeries()
	{
		if ( soilStorageSeries == null )
			soilStorageSeries = depthSeries( SeriesKind.SOIL_STORAGE );
		return soilStorageSeries;
	}

	public TimeSeriesRecord getGw1StorageSeries()
	{
		if ( gw1StorageSeries == null )
			gw1StorageSeries = depthSeries( SeriesKind.GW1_STORAGE );
		return gw1StorageSeries;
	}

	public TimeSeriesRecord getGw1PercolationSeries()
	{
		if ( gw1PercolationSeries == null )
			gw1PercolationSeries = depthSeries( SeriesKind.GW1_PERCOLATION );
		return gw1PercolationSeries;
	}

	public TimeSeriesRecord getGw1FlowSeries()
	{
		if ( gw1FlowSeries == null )
			gw1FlowSeries = depthSeries( SeriesKind.GW1_RELEASE );
		return gw1FlowSeries;
	}

	public TimeSeriesRecord getGw2StorageSeries()
	{
		if ( gw2StorageSeries == null )
			gw2StorageSeries = depthSeries( SeriesKind.GW2_STORAGE );
		return gw2StorageSeries;
	}

	public TimeSeriesRecord getGw2PercolationSeries()
	{
		if ( gw2PercolationSeries == null )
			gw2PercolationSeries = depthSeries( SeriesKind.GW2_PERCOLATION );
		return gw2PercolationSeries;
	}

	public TimeSeriesRecord getGw2FlowSeries()
	{
		if ( gw2FlowSeries == null )
			gw2FlowSeries = depthSeries( SeriesKind.GW2_RELEASE );
		return gw2FlowSeries;
	}
}
