package hms.model.basin.hydraulics;

import hms.ParamRange;
import hms.model.basin.RatingTableHolder;

/**
 * The flow over a lateral weir along a channel: free flow C L h^1.5 with h the channel stage above
 * the weir crest, reduced when the water on the diverted side rises above the crest (Villemonte:
 * (1 - (h2/h)^1.5)^0.385, with h2 the tailwater above the crest). The coefficient, length and
 * crest elevation come from the diverter's parameters, in the basin's units as the rating tables
 * and inflow are (their ranges hold them as unit system 2) when prepared.
 */
public class LateralWeirHydraulics {
	private static final double MISSING = -3.4028234663852886E38;
	private static final int UNIT_SYSTEM = 2;

	private final int precision;
	private ParamRange coefficientRange;
	private ParamRange elevationRange;
	private ParamRange lengthRange;
	private double coefficient;
	private double elevation;
	private double length;

	public LateralWeirHydraulics(int precision) {
		this.precision = precision;
	}

	public int getPrecision() {
		return precision;
	}

	public void setCoefficient(ParamRange coefficient) {
		coefficientRange = coefficient;
	}

	public void setElevation(ParamRange elevation) {
		elevationRange = elevation;
	}

	public void setLength(ParamRange length) {
		lengthRange = length;
	}

	private static double value(ParamRange range) {
		if (range == null || !range.isDefined()) {
			return 0.0;
		}
		return range.convertTo(UNIT_SYSTEM).value();
	}

	/** Takes the parameter values for the run. */
	public void prepare() {
		coefficient = value(coefficientRange);
		elevation = value(elevationRange);
		length = value(lengthRange);
	}

	/** The flow over the weir at the channel stage with nothing on the diverted side. */
	public double computeFreeFlow(double stage) {
		double head = stage - elevation;
		if (head <= 0.0) {
			return 0.0;
		}
		return coefficient * length * Math.pow(head, 1.5);
	}

	/**
	 * The fraction of the free flow that passes at the channel stage, with the tailwater read from
	 * the tailwater rating at the given flow; 1 without a rating or with the tailwater at or below
	 * the crest, 0 with the tailwater at or above the channel stage.
	 */
	public double getSubmergence(double stage, double flow, RatingTableHolder tailwaterRating) {
		if (tailwaterRating == null) {
			return 1.0;
		}
		double tailwater = tailwaterRating.interpolateX(flow, false);
		double head = stage - elevation;
		if (tailwater == MISSING || head <= 0.0) {
			return 1.0;
		}
		double downstream = tailwater - elevation;
		if (downstream <= 0.0) {
			return 1.0;
		}
		if (downstream >= head) {
			return 0.0;
		}
		return Math.pow(1.0 - Math.pow(downstream / head, 1.5), 0.385);
	}
}
