/*
 * Adapts a Diverter to the RealFunction the stage solver evaluates. Each trial stage is pushed to
 * the owner's pump at owner.currentTime, and the result is pump flow plus rating-table diverted
 * flow, or the undefined marker when either flow is undefined.
 */
package hms.model.basin.diverter;

import hms.model.basin.RealFunction;

/**
 * Implementation of RealFunction 
 * to solve for the Diverter stage. 
 */

class DiverterStageFunction implements RealFunction
{  
	/**
	 * The diverter being computed for.
	 */
	Diverter owner;
	
	/**
	 * Constructor.
	 * 
	 * @param owner the diverter being computed for.
	 */
	DiverterStageFunction(Diverter owner)
	{
	  this.owner = owner;
	}
	
	/**
	 * Returns the sum of the pump flow and the diverted flow
	 * as a function of the diverter stage.
	 * 
	 * @param x0 the diverter stage.
	 * @return pump flow plus diverted flow at the stage.
	 */
	@Override
	public double evaluate(double x0)
	{   	  
	  owner.pump.setTrialStage(x0,owner.currentTime);
	  double pumpFlow = owner.getPumpFlow(x0);
	  double diverterFlow = owner.getDiverterFlow(x0);
	  
	  if ((pumpFlow == -3.4028234663852886E38) || (diverterFlow == -3.4028234663852886E38)) return -3.4028234663852886E38;

	  return pumpFlow + diverterFlow;
	}
}
