package hms.model.basin;

import hms.model.data.TimeSeriesRecord;

/**
 * The runoff analysis of one subbasin that the Maricopa County Clark method takes its excess
 * intensity from: run finds the peak of the subbasin's computed outflow, and getDischargeRate
 * gives it per unit of the subbasin's area (CFS per MI2, or M3/S per KM2 when metric).
 */
public class BasinAnalysis
{
	private final BasinLink link;
	private double peak;

	public BasinAnalysis( BasinLink link )
	{
		this.link = link;
	}

	public void run()
	{
		peak = 0.0;
		TimeSeriesRecord outflow = link.getOutflow();
		double[] values = outflow == null ? null : outflow.getValues();
		if ( values != null )
		{
			for ( double v : values )
			{
				if ( v > peak )
				{
					peak = v;
				}
			}
		}
	}

	/** The peak outflow per unit area, in CFS per MI2 or M3/S per KM2 when metric; 0 for a subbasin without area. */
	public double getDischargeRate( boolean metric )
	{
		int system = metric ? 2 : 1;
		double area = link.getArea().convertTo( system ).value();
		TimeSeriesRecord outflow = link.getOutflow();
		double flow = outflow == null || outflow.getUnitSystem() == system ? peak : outflow.getConverter().convert( peak, system );
		return area > 0.0 ? flow / area : 0.0;
	}
}
