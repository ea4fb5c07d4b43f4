package hms.model.basin;

import hec.heclib.util.HecTime;

import hms.model.project.Project2;

/**
 * An element's observed flow gage as the run keeps it: 001 FlowGage's observed and residual flow
 * and cumulative observed volume, with the volume summed from the observed flow each run.
 */
public class ObservedFlowGage extends FlowGage
{
	public ObservedFlowGage( BasinElement4 owner )
	{
		super( owner );
	}

	public ObservedFlowGage( ObservedFlowGage source, BasinElement4 owner )
	{
		super( source, owner );
	}

	/**
	 * The cumulative observed volume over the window of the observed flow, as 002's
	 * BasinDataComputation sums it.
	 */
	@Override
	protected void computeVolume( Project2 run )
	{
		getCumulativeSeries().setTimeWindow( run );
		computeCumulative( run );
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
