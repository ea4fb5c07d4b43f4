package hms.model.basin.baseflow;

import hms.model.basin.SubbasinBase;

/** The subbasin's baseflow handler of the recession, bounded recession, linear reservoir, constant monthly and nonlinear Boussinesq baseflow, which the subbasin's baseflow parameters compute. */
public class LinearBaseflow extends BaseflowHandler
{
	public LinearBaseflow( SubbasinBase owner )
	{
		super( owner );
	}
}
