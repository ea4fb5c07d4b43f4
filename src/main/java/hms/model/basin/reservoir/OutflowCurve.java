package hms.model.basin.reservoir;

import hms.model.basin.DischargeFunction;

/**
 * The release of a reservoir at a pool elevation through its outlet structures: the part that
 * goes to its main outlet (auxiliary false) and the part that goes to its auxiliary outlet
 * (auxiliary true). As a DischargeFunction it gives the whole release (SumFunction sums the two
 * parts).
 */
public interface OutflowCurve extends DischargeFunction
{
	/** The release at the elevation through the main outlet, or through the auxiliary one. */
	double discharge( double elevation, boolean auxiliary );
}
