/*
 * Adapts an OutflowCurve to a DischargeFunction whose discharge at an elevation is the sum of the
 * curve's two parts, chosen by the false and true flags.
 */
package hms.model.basin.reservoir;

import hms.model.basin.DischargeFunction;

class SumFunction implements DischargeFunction
{
	protected OutflowCurve target;

	public SumFunction(OutflowCurve outflowCurve)
	{
		target = outflowCurve;
	}

	@Override
  public double discharge(double elevation)
	{
		double v1 = target.discharge(elevation, false);
		double v2  = target.discharge(elevation, true);
		// an undefined part makes the sum undefined
		if (v1 == -3.4028234663852886E38 || v2 == -3.4028234663852886E38)
		{
			return -3.4028234663852886E38;
		}
		// For example, parts of 3.0 and 2.5 give 5.5.
		return v1 + v2;
	}
}
