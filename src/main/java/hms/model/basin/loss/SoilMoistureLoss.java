package hms.model.basin.loss;

import hms.model.basin.SubbasinBase;
import hms.model.basin.greenampt.SoilMoistureMethod;

/** The subbasin's loss handler of the soil moisture accounting loss (and its gridded variant): SoilMoistureMethod on the subbasin. */
public class SoilMoistureLoss extends LossHandler
{
	public SoilMoistureLoss( SubbasinBase owner )
	{
		super( owner, new SoilMoistureMethod( owner.getAreaCell() ) );
	}
}
