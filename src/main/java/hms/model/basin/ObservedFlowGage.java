package hms.model.basin;

import hec.heclib.util.HecTime;

import hms.model.data.TimeSeriesRecord;

/**
 * An element's observed flow gage as the run keeps it: 001 FlowGage's observed and residual flow
 * and cumulative observed volume, with the volume summed from the observed flow each run.
 */
public class ObservedFlowGage extends FlowGage
{
	private static final double MISSING = -3.4028234663852886E38;

	public ObservedFlowGage( BasinElement4 owner )
	{
		super( owner );
	}

	public ObservedFlowGage( ObservedFlowGage source, BasinElement4 owner )
	{
		super( source, owner );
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
