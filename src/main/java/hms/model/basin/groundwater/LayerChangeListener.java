package hms.model.basin.groundwater;

import hms.InitialType;
import hms.ParamRange;

/**
 * Hears the changes of a subbasin's groundwater layer settings; it registers itself with the
 * settings it is made for. Layers are numbered from 1. Each method does nothing unless overridden.
 */
public abstract class LayerChangeListener
{
	protected final GroundwaterSettings settings;

	protected LayerChangeListener(GroundwaterSettings settings)
	{
		this.settings = settings;
		settings.addLayerChangeListener(this);
	}

	public void onInitialTypeChanged(InitialType type)
	{
	}

	public void onNumberOfLayersChanged(int layers)
	{
	}

	public void onLayerTypeChanged(int layer, boolean interflow)
	{
	}

	public void onStepsChanged(int layer, ParamRange value)
	{
	}

	public void onCoefficientChanged(int layer, ParamRange value)
	{
	}

	public void onInitialFlowChanged(int layer, ParamRange value)
	{
	}

	public void onInitialRateChanged(int layer, ParamRange value)
	{
	}

	public void onFractionChanged(int layer, ParamRange value)
	{
	}
}
