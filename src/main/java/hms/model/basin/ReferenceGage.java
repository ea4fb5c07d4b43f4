package hms.model.basin;

import hms.model.data.SeriesKind;
import hms.model.data.TimeSeriesRecord;

/**
 * The gage of a regulated element's reference (unregulated) outflow: a flow gage whose series are
 * the reference flow, its residual against the element's unregulated outflow and its cumulative
 * volume.
 */
public class ReferenceGage extends ObservedFlowGage
{
	public ReferenceGage( BasinElement4 owner )
	{
		super( owner );
	}

	public ReferenceGage( ReferenceGage source, BasinElement4 owner )
	{
		super( source, owner );
	}

	@Override
	public TimeSeriesRecord getObservedSeries()
	{
		return kind( super.getObservedSeries(), SeriesKind.REFERENCE_FLOW );
	}

	@Override
	public TimeSeriesRecord getResidualSeries()
	{
		return kind( super.getResidualSeries(), SeriesKind.RESIDUAL_REFERENCE_FLOW );
	}

	@Override
	public TimeSeriesRecord getCumulativeSeries()
	{
		return kind( super.getCumulativeSeries(), SeriesKind.CUMULATIVE_REFERENCE_FLOW );
	}

	private static TimeSeriesRecord kind( TimeSeriesRecord series, SeriesKind kind )
	{
		series.setSeriesKind( kind );
		return series;
	}
}
