package hms.model.basin.diverter;

import hms.model.basin.RealFunction;

/**
 * The inflow a lateral weir diverter passes at a channel stage: the flow the diverter rating gives
 * at the stage plus the flow over the weir at it, reduced by the weir's submergence. The root
 * finder looks for the stage at which this equals the inflow. Missing when the rating has no flow
 * at the stage.
 */
class RatingSolverFunction implements RealFunction {
	private static final double MISSING = -3.4028234663852886E38;

	private final LateralWeirDiverter owner;

	RatingSolverFunction(LateralWeirDiverter owner) {
		this.owner = owner;
	}

	@Override
	public double evaluate(double stage) {
		double channelFlow = owner.computeStage(stage);
		if (channelFlow == MISSING) {
			return MISSING;
		}
		return channelFlow + owner.computeSubmergence(stage) * owner.hydraulics.computeFreeFlow(stage);
	}
}
