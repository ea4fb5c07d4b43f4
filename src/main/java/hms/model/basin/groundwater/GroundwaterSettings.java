package hms.model.basin.groundwater;

import hms.InitialType;
import hms.model.basin.Subbasin2;
import hms.model.basin.baseflow.BaseflowParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * The groundwater layers (1 to 3) of a subbasin's linear reservoir baseflow, over the parameters
 * of its baseflow block: the layer count ("Number Layers"; 2 when the file gives none), whether
 * the layers start from an initial flow or an initial flow per area ("Initial Type") and each
 * layer's parameters ({@link LayerParameter}). Changes are told to the {@link LayerChangeListener}s.
 */
public class GroundwaterSettings
{
	private static final String NUMBER_LAYERS = GroundwaterParameter.NUMBER_LAYERS.getName(false);
	private static final String INITIAL_TYPE = GroundwaterParameter.INITIAL_TYPE.getName(false);

	private final BaseflowParameters baseflow;
	private final List<LayerChangeListener> listeners = new ArrayList<>();

	public GroundwaterSettings(BaseflowParameters baseflow)
	{
		this.baseflow = baseflow;
	}

	public BaseflowParameters getBaseflow()
	{
		return baseflow;
	}

	public Subbasin2 getSubbasin()
	{
		return baseflow.getSubbasin();
	}

	void addLayerChangeListener(LayerChangeListener listener)
	{
		listeners.add(listener);
	}

	List<LayerChangeListener> listeners()
	{
		return List.copyOf(listeners);
	}

	public int getNumberOfLayers()
	{
		return Math.min(3, Math.max(1, (int) baseflow.getValue(NUMBER_LAYERS, 2.0)));
	}

	private void setNumberOfLayers(int layers)
	{
		baseflow.getParameters().setText(NUMBER_LAYERS, Integer.toString(layers));
		listeners().forEach(l -> l.onNumberOfLayersChanged(layers));
	}

	/** Adds a layer after the last one (up to 3). */
	public void addLayer(int layers)
	{
		if (getNumberOfLayers() < 3) {
			setNumberOfLayers(getNumberOfLayers() + 1);
		}
	}

	/** Removes the last layer (down to 1). */
	public void removeLayer(int layers)
	{
		if (getNumberOfLayers() > 1) {
			setNumberOfLayers(getNumberOfLayers() - 1);
		}
	}

	/** The layer (from 1); null beyond the layer count. */
	public LayerParameter getLayer(int layer)
	{
		return layer >= 1 && layer <= getNumberOfLayers() ? new LayerParameter(this, layer) : null;
	}

	public boolean isInitialFlowPerArea()
	{
		return "Flow Per Area".equalsIgnoreCase(baseflow.getText(INITIAL_TYPE));
	}

	public void setInitialType(InitialType type)
	{
		boolean perArea = type.matches(InitialType.FLOW_PER_AREA);
		if (perArea != isInitialFlowPerArea()) {
			baseflow.getParameters().setText(INITIAL_TYPE, perArea ? "Flow Per Area" : "Flow");
			listeners().forEach(l -> l.onInitialTypeChanged(type));
		}
	}
}
