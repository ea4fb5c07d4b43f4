package hms.model.basin.crosssection;

import hms.Messages;

/**
 * How a Muskingum-Cunge reach chooses its space and time steps: both automatically, a specified
 * space step with an automatic time step, or both specified. getLabel gives the name shown.
 */
public enum TimeSpaceMethod
{
	AUTO_DX_DT,
	SPEC_DX_AUTO_DT,
	SPEC_DX_DT;

	public String getLabel()
	{
		return Messages.getString( "TimeSpaceMethod_" + name() );
	}
}
