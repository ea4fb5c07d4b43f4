package hms.model.basin.sediment2;

import hms.ParamRange;
import hms.model.basin.sediment.GrainType;

/**
 * The properties of a subbasin's bed sediment that the 2-D solver is set up with: the bulk
 * density, the porosity and the two coefficients of the bed-change relation.
 */
public class SedimentProperties
{
	private final ParamRange bulkDensity = new ParamRange();
	private final ParamRange porosity = new ParamRange();
	private final ParamRange firstCoefficient = new ParamRange();
	private final ParamRange secondCoefficient = new ParamRange();

	public ParamRange getBulkDensity()
	{
		return bulkDensity;
	}

	public ParamRange getPorosity()
	{
		return porosity;
	}

	public ParamRange getFirstCoefficient()
	{
		return firstCoefficient;
	}

	public ParamRange getSecondCoefficient()
	{
		return secondCoefficient;
	}

	/**
	 * The density of the grains of a class (tonnes per m3): the bed's bulk density (kg/m3) over
	 * its solid share when both are set, else that of quartz, 2.65.
	 */
	public double getDensity(GrainType type)
	{
		if (bulkDensity.isDefined() && porosity.isDefined() && porosity.value() < 1.0)
		{
			return bulkDensity.value() / 1000.0 / (1.0 - porosity.value());
		}
		return 2.65;
	}
}
