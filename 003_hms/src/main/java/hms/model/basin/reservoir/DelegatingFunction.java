/*
 * Adapts an OutflowCurve to the DischargeFunction interface by passing each elevation's discharge
 * lookup straight to that curve.
 */
package hms.model.basin.reservoir;

import hms.model.basin.DischargeFunction;

class DelegatingFunction implements DischargeFunction
{
	protected OutflowCurve target;

	public DelegatingFunction(OutflowCurve outflowCurve)
	{
		target = outflowCurve;
	}

	@Override
  public double discharge(double elevation)
	{
		return target.discharge(elevation);
	}
}
