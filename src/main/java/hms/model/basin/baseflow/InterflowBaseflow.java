package hms.model.basin.baseflow;

import hms.model.basin.SubbasinBase;

/** The subbasin's baseflow handler of the mesh linear reservoir interflow, computed with the parameters it is given. */
public class InterflowBaseflow extends BaseflowHandler
{
	public InterflowBaseflow( SubbasinBase owner )
	{
		super( owner );
	}
}
