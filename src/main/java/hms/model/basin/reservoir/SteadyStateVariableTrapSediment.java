package hms.model.basin.reservoir;

import hms.ParamRange;
import hms.model.basin.Reservoir;
import hms.model.basin.sediment.ClearWaterMethod;
import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.basin.sediment.HinderedSettling;
import hms.model.data.TimeSeriesRecord;

import java.io.PrintWriter;

/**
 * Steady-state variable trap: in each period the pool traps the share 1 - exp(-w A / Q) of a
 * sediment class, w the fall velocity of the class's grains (clear still water, the basin's specific
 * gravity, at the water temperature), A the surface area of the pool at its elevation (the slope of
 * the elevation-storage relation of the route) and Q the outflow of the period. A dry or still
 * pool (no area, or no outflow) traps everything; without a pool elevation nothing is known and
 * the release is missing.
 */
public class SteadyStateVariableTrapSediment extends ReservoirTemperature {
	private static final double FEET_PER_METRE = 3.280839895;


	public SteadyStateVariableTrapSediment(Reservoir reservoir) {
		super(reservoir);
	}

	public SteadyStateVariableTrapSediment(SteadyStateVariableTrapSediment source, Reservoir reservoir) {
		this(reservoir);
		copyFrom(source);
	}

	@Override
	public SedimentMethodType getMethod() {
		return SedimentMethodType.STEADY_STATE_VARIABLE_TRAP;
	}

	@Override
	protected void copySettings(ReservoirSediment source) {
		super.copySettings(source);
		SteadyStateVariableTrapSediment other = (SteadyStateVariableTrapSediment) source;
		setFallVelocityMethod(other.getFallVelocityMethod());
	}

	public ParamRange getWaterTemperature() {
		return getAverageTemperature();
	}

	/**
	 * The reservoir's fall velocity method (its auxiliary element's, as the sediment editor's fall
	 * velocity row sets it); Rubey while none is chosen.
	 */
	public FallVelocityMethod getFallVelocityMethod() {
		FallVelocityMethod method = reservoir.getAuxiliaryElement().getFallVelocity();
		return method == null || method == FallVelocityMethod.UNSPECIFIED ? FallVelocityMethod.RUBEY : method;
	}

	public void setFallVelocityMethod(FallVelocityMethod method) {
		reservoir.getAuxiliaryElement().setRecord(method);
	}

	@Override
	protected double release(int i, int grade, double inflowLoad, double totalInflow) {
		ReservoirRoute route = reservoir.findComputationAncestor();
		if (route == null) {
			return MISSING;
		}
		double elevation = route.getStageSeries().getValue(i);
		TimeSeriesRecord outflow = route.getOutflow();
		double q = outflow == null || i >= outflow.size() ? MISSING : outflow.getValue(i);
		double temperature = temperatureAt(i);
		if (elevation == MISSING || q == MISSING || temperature == MISSING) {
			return MISSING;
		}
		double area = surfaceArea(route, elevation);
		if (area <= 0.0 || q <= 0.0) {
			return 0.0;
		}
		double diameter = reservoir.getComputeSettings().getGrainClass(grade).getDiameter();
		double w = HinderedSettling.create(ClearWaterMethod.CLEAR_WATER, reservoir)
				.computeFallVelocity(getFallVelocityMethod(), diameter,
						reservoir.getSedimentSettings().getSedimentProperties().getSpecificGravity().value(), temperature);
		if (reservoir.getUnitSystem() == 1) {
			w *= FEET_PER_METRE;
		}
		double trapped = 1.0 - Math.exp(-w * area / q);
		return inflowLoad * (1.0 - trapped);
	}

	/** Pool surface area (m2 or ft2): the slope of storage with elevation, over 0.1 m or ft. */
	static double surfaceArea(ReservoirRoute route, double elevation) {
		double h = 0.05;
		double above = route.lookupValue(elevation + h);
		double below = route.lookupValue(elevation - h);
		if (above == MISSING || below == MISSING) {
			above = route.lookupValue(elevation + 2 * h);
			below = route.lookupValue(elevation);
			if (above == MISSING || below == MISSING) {
				return 0.0;
			}
		}
		return (above - below) / (2 * h) * route.storageUnit();
	}

	@Override
	protected void writeParameters(PrintWriter writer) {
		if (isTemperatureSpecified()) {
			writer.println("     Water Temperature Gage: " + getTemperatureGage());
		} else {
			writer.println("     Water Temperature: " + getAverageTemperature());
		}
	}

	@Override
	protected boolean readRecord(String key, String value) {
		if (key.equalsIgnoreCase("WaterTemperature")) {
			getAverageTemperature().parse(value);
			return true;
		}
		if (key.equalsIgnoreCase("WaterTemperatureGage")) {
			setTemperatureGage(value);
			setTemperatureSpecified(true);
			return true;
		}
		if (key.equalsIgnoreCase("FallVelocityMethod")) {
			setFallVelocityMethod(FallVelocityMethod.fromName(value));
			return true;
		}
		return false;
	}
}
