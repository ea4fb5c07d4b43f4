package hms.model.basin.reservoir;

import hms.model.TimeStep;
import hms.model.basin.ReservoirElement;
import hms.model.basin.sediment.ChildElement;
import hms.model.data.TimeSeriesRecord;

/**
 * Chen's variable trap (steady state): in a step the pool traps the share 1 - exp(-w A / Q) of a
 * grain class, w the fall velocity of the class's grains by Rubey's equation (specific gravity
 * 2.65, water at 12.778 C), A the surface area of the pool at its elevation (the slope of the
 * route's elevation-storage relation) and Q the outflow. A pool with no outflow traps
 * everything; without a pool elevation the release is not known.
 */
public class ChenVariableTrap extends GrainShareMethod implements TrapSedimentMethod {
	private static final double SPECIFIC_GRAVITY = 2.65;
	private static final double GRAVITY = 9.80665;
	private static final double TEMPERATURE = 12.778;

	public ChenVariableTrap(ReservoirElement reservoir) {
		super(reservoir);
	}

	public ChenVariableTrap(ChenVariableTrap source, ReservoirElement reservoir) {
		super(source, reservoir);
	}

	@Override
	public SedimentMethodType getMethodType() {
		return SedimentMethodType.CHEN_VARIABLE_TRAP;
	}

	@Override
	protected double release(TimeStep step, int n, double load, double totalLoad) {
		ReservoirElement reservoir = getReservoir();
		if (!(reservoir.getRouteElement() instanceof ReservoirRoute route)) {
			return MISSING;
		}
		double elevation = route.getElevationSeries().getValue(step);
		TimeSeriesRecord outflow = route.getOutflow();
		double q = outflow == null ? MISSING : outflow.getValue(step);
		if (elevation == MISSING || q == MISSING) {
			return MISSING;
		}
		boolean english = reservoir.getUnitSystem() == 1;
		double metre = english ? 0.3048 : 1.0;
		double volume = english ? 43560.0 * 0.3048 * 0.3048 * 0.3048 : 1000.0;
		double delta = 0.01 / metre;
		double above = route.lookupValue(elevation + delta);
		double below = route.lookupValue(elevation - delta);
		if (above == MISSING || below == MISSING) {
			return MISSING;
		}
		// surface area in m2 from the storage change over the elevation change
		double area = (above - below) * volume / (2.0 * delta * metre);
		double flow = q * (english ? 0.3048 * 0.3048 * 0.3048 : 1.0);
		if (flow <= 0.0 || area <= 0.0) {
			return area <= 0.0 ? 1.0 : 0.0;
		}
		ChildElement[] grades = getElement().getChildren();
		double diameter = grades[n].getDiameter() / 1000.0;
		double w = rubey(diameter);
		return Math.exp(-w * area / flow);
	}

	/** Rubey's fall velocity (m/s) of a grain of the diameter (m) in still clear water. */
	private static double rubey(double diameter) {
		if (diameter <= 0.0) {
			return 0.0;
		}
		double t = TEMPERATURE;
		double nu = 1.79e-6 / (1.0 + 0.0337 * t + 0.000221 * t * t);
		double r = 36.0 * nu * nu / (GRAVITY * Math.pow(diameter, 3) * (SPECIFIC_GRAVITY - 1.0));
		double f = Math.sqrt(2.0 / 3.0 + r) - Math.sqrt(r);
		return f * Math.sqrt((SPECIFIC_GRAVITY - 1.0) * GRAVITY * diameter);
	}
}
