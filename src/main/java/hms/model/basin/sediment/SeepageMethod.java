package hms.model.basin.sediment;

import hms.model.basin.BasinElement4;
import hms.model.basin.ReservoirElement;
import hms.model.basin.hydraulics.HydraulicComponent;

/**
 * Seepage through a reservoir's dam (DamSeepage): a flow for the head of the pool, taken from the
 * pool by the reservoir's controlled-outflow route and released to its main or auxiliary outflow.
 */
public abstract class SeepageMethod extends HydraulicComponent
{
	protected SeepageMethod(BasinElement4 element)
	{
		super(element);
	}

	protected SeepageMethod(SeepageMethod source, BasinElement4 element)
	{
		super(source, element);
	}

	/** The reservoir of the dam. */
	@Override
	public ReservoirElement getElement()
	{
		return (ReservoirElement) super.getElement();
	}
}
