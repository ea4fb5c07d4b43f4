package hms.model.basin.reservoir;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.model.basin.Reservoir;

import java.io.PrintWriter;

/**
 * Brune's variable trap: the pool traps the share of its inflow load that Brune's curve of trap
 * efficiency gives for the ratio of its capacity C (the storage at the elevation at capacity, from
 * the route's elevation-storage table) to the annual inflow volume I, in the form of 001
 * sediment.BruneVariableTrap: E = A (1 - 2 exp(-B (C/I)^0.35)) percent, limited to 0..100, the
 * constants A and B placing the curve within Brune's band. The share is the same for every class. The annual inflow volume is in the storage table's units (1000 m3 or
 * acre-feet).
 */
public class BruneVariableTrapSediment extends ReservoirSediment {
	private final ParamRange elevationAtCapacity = new ParamRange();
	private final ParamRange annualInflowVolume = new ParamRange();
	private final ParamRange constantA = new ParamRange();
	private final ParamRange constantB = new ParamRange();

	public BruneVariableTrapSediment(Reservoir reservoir) {
		super(reservoir);
	}

	public BruneVariableTrapSediment(BruneVariableTrapSediment source, Reservoir reservoir) {
		this(reservoir);
		copyFrom(source);
	}

	@Override
	public SedimentMethodType getMethod() {
		return SedimentMethodType.BRUNE_VARIABLE_TRAP;
	}

	@Override
	protected void copySettings(ReservoirSediment source) {
		BruneVariableTrapSediment other = (BruneVariableTrapSediment) source;
		elevationAtCapacity.setValue(other.elevationAtCapacity);
		annualInflowVolume.setValue(other.annualInflowVolume);
		constantA.setValue(other.constantA);
		constantB.setValue(other.constantB);
	}

	public ParamRange getElevationAtCapacity() {
		return elevationAtCapacity;
	}

	public ParamRange getAnnualInflowVolume() {
		return annualInflowVolume;
	}

	public ParamRange getConstantA() {
		return constantA;
	}

	public ParamRange getConstantB() {
		return constantB;
	}

	/** The trap efficiency (0 to 1) of the pool; missing without a storage at capacity. */
	public double trapEfficiency() {
		ReservoirRoute route = reservoir.findComputationAncestor();
		double capacity = route == null ? MISSING : route.lookupValue(elevationAtCapacity.getValue().value());
		if (capacity == MISSING) {
			return MISSING;
		}
		double ratio = capacity / annualInflowVolume.getValue().value();
		double percent = constantA.getValue().value()
				* (1.0 - 2.0 * Math.exp(-constantB.getValue().value() * Math.pow(ratio, 0.35)));
		return Math.min(100.0, Math.max(0.0, percent)) / 100.0;
	}

	@Override
	protected double release(int i, int grade, double inflowLoad, double totalInflow) {
		double efficiency = trapEfficiency();
		return efficiency == MISSING ? MISSING : inflowLoad * (1.0 - efficiency);
	}

	/**
	 * Each setting left undefined is an error, and so is an elevation at capacity below or above
	 * the elevation-storage table (the messages of 001's Brune trap).
	 */
	@Override
	public int validate(Reservoir owner) {
		int errors = 0;
		Object[] args = {owner.getName()};
		ParamRange[] settings = {elevationAtCapacity, annualInflowVolume, constantA, constantB};
		for (int k = 0; k < settings.length; k++) {
			if (!settings[k].isDefined()) {
				ErrorProcessor.notifyError(46800 + 2 * k, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors++;
			}
		}
		ReservoirRoute route = owner.findComputationAncestor();
		double[] limits = route == null ? null : route.storageLimits();
		if (errors == 0 && limits != null) {
			double elevation = elevationAtCapacity.getValue().value();
			if (route.lookupValue(elevation) == MISSING) {
				boolean below = elevation < route.elevationFor(limits[0]);
				ErrorProcessor.notifyError(below ? 46809 : 46810, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors++;
			}
		}
		return errors;
	}

	@Override
	protected void writeParameters(PrintWriter writer) {
		writer.println("     Elevation At Capacity: " + elevationAtCapacity);
		writer.println("     Annual Inflow Volume: " + annualInflowVolume);
		writer.println("     Constant A: " + constantA);
		writer.println("     Constant B: " + constantB);
	}

	@Override
	protected boolean readRecord(String key, String value) {
		ParamRange setting = switch (key.toLowerCase()) {
			case "elevationatcapacity" -> elevationAtCapacity;
			case "annualinflowvolume" -> annualInflowVolume;
			case "constanta" -> constantA;
			case "constantb" -> constantB;
			default -> null;
		};
		if (setting == null) {
			return false;
		}
		setting.parse(value);
		return true;
	}
}
