package hms.model.basin.mesh;

import hms.ParamRange;

/**
 * A child of a 2D model that follows its compute settings: the model pushes each changed setting to
 * every MeshElement attached to it. Each callback does nothing here; a subclass overrides the ones
 * it needs and detaches when done.
 */
public class MeshElement extends ModelNode {

	public MeshElement(TwoDModel model) {
		super(model);
	}

	public void setTimeStepMethod(TimeStepMethod method) {
	}

	public void setCourantNumber(ParamRange courantNumber) {
	}

	public void setMaximumTimeStep(ParamRange maximumTimeStep) {
	}

	public void setVolumeTolerance(ParamRange volumeTolerance) {
	}

	public void setWaterSurfaceTolerance(ParamRange waterSurfaceTolerance) {
	}

	public void setMaximumIterations(ParamRange maximumIterations) {
	}

	public void setUseWarmUpPeriod(boolean useWarmUpPeriod) {
	}

	public void setWarmUpPeriod(ParamRange warmUpPeriod) {
	}

	public void setWarmUpPeriodFraction(ParamRange warmUpPeriodFraction) {
	}

	public void setImplicitWeightingFactor(ParamRange factor) {
	}

	public void setNumberOfCores(ParamRange numberOfCores) {
	}
}
