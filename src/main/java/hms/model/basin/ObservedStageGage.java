package hms.model.basin;

import hec.heclib.dss.DssDataType;

import hms.model.data.GageType;
import hms.model.data.MeasuredValue;
import hms.model.data.SeriesKind;
import hms.model.data.TimeSeriesRecord;

/**
 * An element's observed stage gage: observed and residual stage in metres or feet, as 001
 * StageGage makes them. There is no cumulative stage.
 */
public class ObservedStageGage extends ObservedGage
{
	private TimeSeriesRecord observed;
	private TimeSeriesRecord residual;

	public ObservedStageGage( BasinElement4 owner )
	{
		super( owner );
	}

	public ObservedStageGage( ObservedStageGage source, BasinElement4 owner )
	{
		super( source, owner );
	}

	@Override
	public GageType getGageType()
	{
		return GageType.STAGE_GAGE;
	}

	@Override
	public TimeSeriesRecord getObservedSeries()
	{
		if ( observed == null )
		{
			observed = stageSeries( SeriesKind.OBSERVED_STAGE );
		}
		return observed;
	}

	@Override
	public TimeSeriesRecord getResidualSeries()
	{
		if ( residual == null )
		{
			residual = stageSeries( SeriesKind.RESIDUAL_STAGE );
		}
		return residual;
	}

	@Override
	public TimeSeriesRecord getCumulativeSeries()
	{
		throw new UnsupportedOperationException();
	}

	private static TimeSeriesRecord stageSeries( SeriesKind kind )
	{
		MeasuredValue units = new MeasuredValue( "M", "FT", MeasuredValue.conversionFactor( 100, 200 ) );
		TimeSeriesRecord series = new TimeSeriesRecord( DssDataType.INST_VAL, 2, units );
		series.setSeriesKind( kind );
		return series;
	}
}
