package hms.model.basin;

import hec.heclib.dss.DssDataType;

import hms.model.data.GageType;
import hms.model.data.MeasuredValue;
import hms.model.data.SeriesKind;
import hms.model.data.TimeSeriesRecord;

/**
 * An element's observed sediment load gage: observed and residual load, period-cumulative in
 * tonnes or tons, as 001 SedimentGage makes them. There is no cumulative series.
 */
public class ObservedSedimentGage extends ObservedGage
{
	private TimeSeriesRecord observed;
	private TimeSeriesRecord residual;

	public ObservedSedimentGage( BasinElement4 owner )
	{
		super( owner );
	}

	public ObservedSedimentGage( ObservedSedimentGage source, BasinElement4 owner )
	{
		super( source, owner );
	}

	@Override
	public GageType getGageType()
	{
		return GageType.SEDIMENT_LOAD;
	}

	@Override
	public TimeSeriesRecord getObservedSeries()
	{
		if ( observed == null )
		{
			observed = loadSeries( SeriesKind.OBSERVED_SEDIMENT );
		}
		return observed;
	}

	@Override
	public TimeSeriesRecord getResidualSeries()
	{
		if ( residual == null )
		{
			residual = loadSeries( SeriesKind.RESIDUAL_SEDIMENT );
		}
		return residual;
	}

	@Override
	public TimeSeriesRecord getCumulativeSeries()
	{
		throw new UnsupportedOperationException();
	}

	private static TimeSeriesRecord loadSeries( SeriesKind kind )
	{
		MeasuredValue units = new MeasuredValue( "TONNES", "TONS", MeasuredValue.conversionFactor( 171, 271 ) );
		TimeSeriesRecord series = new TimeSeriesRecord( DssDataType.PER_CUM, 2, units );
		series.setSeriesKind( kind );
		return series;
	}
}
