package hms.model.basin.sediment2;

import hms.ParamRange;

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
}
