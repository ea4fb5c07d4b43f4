package hms.model.basin.groundwater;

import hms.Messages;

/**
 * The parameters of a groundwater layer of the linear reservoir baseflow, layers 1 to 3: initial
 * baseflow, initial flow per area, route (storage) coefficient, baseflow fraction, number of
 * reservoirs (steps) and layer type; and the layer count and initial type of the method.
 * getName(false) gives the name of the parameter in the subbasin's block of a basin file.
 */
public enum GroundwaterParameter
{
	NUMBER_LAYERS("Number Layers"),
	INITIAL_TYPE("Initial Type"),
	GW1_INITIAL_BASEFLOW("GW 1 Initial"),
	GW1_INITIAL_FLOW_RATIO("GW 1 Initial Per Area"),
	GW1_ROUTE_COEFFICIENT("GW 1 Coefficient"),
	GW1_BASEFLOW_FRACTION("GW 1 Fraction"),
	GW1_STEPS("GW 1 Reservoirs"),
	GW1_LAYER_TYPE("GW 1 Type"),
	GW2_INITIAL_BASEFLOW("GW 2 Initial"),
	GW2_INITIAL_FLOW_RATIO("GW 2 Initial Per Area"),
	GW2_ROUTE_COEFFICIENT("GW 2 Coefficient"),
	GW2_BASEFLOW_FRACTION("GW 2 Fraction"),
	GW2_STEPS("GW 2 Reservoirs"),
	GW2_LAYER_TYPE("GW 2 Type"),
	GW3_INITIAL_BASEFLOW("GW 3 Initial"),
	GW3_INITIAL_FLOW_RATIO("GW 3 Initial Per Area"),
	GW3_ROUTE_COEFFICIENT("GW 3 Coefficient"),
	GW3_BASEFLOW_FRACTION("GW 3 Fraction"),
	GW3_STEPS("GW 3 Reservoirs"),
	GW3_LAYER_TYPE("GW 3 Type");

	private final String key;

	GroundwaterParameter(String key)
	{
		this.key = key;
	}

	/** The name shown (display true) or the basin-file name (display false). */
	public String getName(boolean display)
	{
		return display ? Messages.getString("GroundwaterParameter_" + name()) : key;
	}

	/** The parameter of that kind ("Initial", "Coefficient" ...) for layer 1 to 3. */
	static String keyOf(int layer, String kind)
	{
		return "GW " + layer + " " + kind;
	}
}
