package hms.model.basin.groundwater;

import hms.ParamRange;

/**
 * One groundwater layer (1 to 3) of a subbasin's linear reservoir baseflow, over the parameters of
 * the subbasin's baseflow block: initial flow, initial flow per area, storage coefficient (hours),
 * fraction of the infiltration it takes, number of reservoirs it routes through and whether it is
 * interflow. Each setter takes text as the table gives it and returns 0 when taken, else the
 * baseflow's refusal; a taken value is told to the settings' listeners.
 */
public class LayerParameter
{
	private final GroundwaterSettings settings;
	private final int layer;

	LayerParameter(GroundwaterSettings settings, int layer)
	{
		this.settings = settings;
		this.layer = layer;
	}

	private ParamRange value(String kind)
	{
		ParamRange range = new ParamRange();
		range.setValue(settings.getBaseflow().getText(GroundwaterParameter.keyOf(layer, kind)));
		return range;
	}

	private int set(String kind, String text)
	{
		String key = GroundwaterParameter.keyOf(layer, kind);
		if (text == null || text.trim().isEmpty()) {
			settings.getBaseflow().getParameters().setText(key, "");
			return 0;
		}
		return settings.getBaseflow().setText(key, text);
	}

	public int getLayer()
	{
		return layer;
	}

	public boolean isInterflow()
	{
		return "Interflow".equalsIgnoreCase(settings.getBaseflow().getText(GroundwaterParameter.keyOf(layer, "Type")));
	}

	public void setInterflow(boolean interflow)
	{
		if (interflow != isInterflow()) {
			settings.getBaseflow().getParameters().setText(GroundwaterParameter.keyOf(layer, "Type"),
				interflow ? "Interflow" : "Baseflow");
			settings.listeners().forEach(l -> l.onLayerTypeChanged(layer, interflow));
		}
	}

	public ParamRange getInitialFlow()
	{
		return value("Initial");
	}

	public int setInitialFlow(String text)
	{
		int status = set("Initial", text);
		if (status == 0) {
			settings.listeners().forEach(l -> l.onInitialFlowChanged(layer, getInitialFlow()));
		}
		return status;
	}

	public ParamRange getInitialRate()
	{
		return value("Initial Per Area");
	}

	public int setInitialRate(String text)
	{
		int status = set("Initial Per Area", text);
		if (status == 0) {
			settings.listeners().forEach(l -> l.onInitialRateChanged(layer, getInitialRate()));
		}
		return status;
	}

	public ParamRange getFraction()
	{
		return value("Fraction");
	}

	public int setFraction(String text)
	{
		int status = set("Fraction", text);
		if (status == 0) {
			settings.listeners().forEach(l -> l.onFractionChanged(layer, getFraction()));
		}
		return status;
	}

	public ParamRange getCoefficient()
	{
		return value("Coefficient");
	}

	public int setCoefficient(String text)
	{
		int status = set("Coefficient", text);
		if (status == 0) {
			settings.listeners().forEach(l -> l.onCoefficientChanged(layer, getCoefficient()));
		}
		return status;
	}

	/** The number of reservoirs the layer routes through; 1 when none is given. */
	public ParamRange getSteps()
	{
		ParamRange steps = value("Reservoirs");
		return steps.isDefined() ? steps : new ParamRange(1.0);
	}

	public int setSteps(String text)
	{
		int status = set("Reservoirs", text);
		if (status == 0) {
			settings.listeners().forEach(l -> l.onStepsChanged(layer, getSteps()));
		}
		return status;
	}
}
