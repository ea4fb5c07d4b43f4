package hms.model.basin.kwave;

import hms.model.basin.ReachElement;
import hms.model.data.TimeSeriesRecord;

/**
 * The sectioned continuity route: the reach is cut into sections (its subreaches) and each section
 * keeps continuity of storage against outflow through the reach's storage-outflow table, as the
 * modified Puls route solves it; only the method it is listed under differs.
 */
public class SectionedContinuityRoute extends ModifiedPulsRoute
{
	public SectionedContinuityRoute( ReachElement reach, TimeSeriesRecord inflow, TimeSeriesRecord outflow )
	{
		super( reach, inflow, outflow );
	}

	public SectionedContinuityRoute( SectionedContinuityRoute source, ReachElement reach, TimeSeriesRecord inflow,
		TimeSeriesRecord outflow )
	{
		this( reach, inflow, outflow );
		setFrom( source );
	}

	@Override
	public hms.model.basin.RouteMethod getMethod()
	{
		return hms.model.basin.RouteMethod.SECTIONED_CONTINUITY;
	}
}
