package hms.model.basin;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecTime;

import hms.model.data.GageType;
import hms.model.data.MeasuredValue;
import hms.model.data.SeriesKind;
import hms.model.data.TimeSeriesRecord;

/**
 * An element's observed flow gage: observed and residual flow and the cumulative observed volume,
 * in the units and kinds 001 FlowGage gives them. Made on first access and reused.
 */
public class ObservedFlowGage extends ObservedGage
{
	private static final double MISSING = -3.4028234663852886E38;

	private TimeSeriesRecord observed;
	private TimeSeriesRecord residual;
	private TimeSeriesRecord cumulative;

	public ObservedFlowGage( BasinElement4 owner )
	{
		super( owner );
	}

	public ObservedFlowGage( ObservedFlowGage source, BasinElement4 owner )
	{
		super( source, owner );
	}

	@Override
	public GageType getGageType()
	{
		return GageType.FLOW_GAGE;
	}

	/** The kinds of the three series; the reference gage has its own. */
	protected SeriesKind[] kinds()
	{
		return new SeriesKind[] { SeriesKind.OBSERVED_FLOW, SeriesKind.RESIDUAL_FLOW, SeriesKind.CUMULATIVE_OBSERVED_FLOW };
	}

	@Override
	public TimeSeriesRecord getObservedSeries()
	{
		if ( observed == null )
		{
			observed = flowSeries( kinds()[0] );
		}
		return observed;
	}

	@Override
	public TimeSeriesRecord getResidualSeries()
	{
		if ( residual == null )
		{
			residual = flowSeries( kinds()[1] );
		}
		return residual;
	}

	@Override
	public TimeSeriesRecord getCumulativeSeries()
	{
		if ( cumulative == null )
		{
			// a volume, unlike the other two
			MeasuredValue units = new MeasuredValue( "1000 M3", "AC-FT", MeasuredValue.conversionFactor( 122, 222 ) );
			cumulative = new TimeSeriesRecord( DssDataType.INST_VAL, 2, units );
			cumulative.setSeriesKind( kinds()[2] );
		}
		return cumulative;
	}

	private static TimeSeriesRecord flowSeries( SeriesKind kind )
	{
		MeasuredValue units = new MeasuredValue( "M3/S", "CFS", MeasuredValue.conversionFactor( 120, 220 ) );
		TimeSeriesRecord series = new TimeSeriesRecord( DssDataType.INST_VAL, 2, units );
		series.setSeriesKind( kind );
		return series;
	}

	/**
	 * The running volume of the observed flow, by the trapezoid rule as the element integrates its
	 * outflow: the mean of two flows times the step in seconds, over 1000. A step that touches a
	 * missing flow is missing and the sum carries on.
	 */
	@Override
	protected void computeCumulative( TimeSeriesRecord flow, int interval )
	{
		TimeSeriesRecord volume = getCumulativeSeries();
		volume.setTimeWindow( flow.getStartTime(), flow.getEndTime(), interval );
		double sum = 0.0;
		volume.setValue( 0, flow.size() > 0  &&  flow.getValue( 0 ) != MISSING ? 0.0 : MISSING );
		for ( int step = 1;  step < flow.size();  step++ )
		{
			double h1 = flow.getValue( step - 1 );
			double h2 = flow.getValue( step );
			if ( h1 != MISSING  &&  h2 != MISSING )
			{
				sum += ( h1 + h2 ) / 2.0 * 60.0 * interval / 1000.0;
				volume.setValue( step, sum );
			}
			else
			{
				volume.setValue( step, MISSING );
			}
		}
	}

	@Override
	public void setTimes( HecTime start, HecTime end, int interval )
	{
		super.setTimes( start, end, interval );
		getCumulativeSeries().setTimeWindow( start, end, interval );
	}

	@Override
	public void setPathname( String aPart, String bPart, String fPart )
	{
		super.setPathname( aPart, bPart, fPart );
		setPathname( getCumulativeSeries(), aPart, bPart, fPart );
	}
}
