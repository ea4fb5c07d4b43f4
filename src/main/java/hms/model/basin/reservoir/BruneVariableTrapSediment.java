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
public class BruneVariableTrapSediment extends ReservoirInflow {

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

	public ParamRange getElevationAtCapacity() {
		return getCapacityElevation();
	}

	/** The trap efficiency (0 to 1) of the pool; missing without a storage at capacity. */
	public double trapEfficiency() {
		ReservoirRoute route = reservoir.findComputationAncestor();
		double capacity = route == null ? MISSING : route.lookupValue(getCapacityElevation().getValue().value());
		if (capacity == MISSING) {
			return MISSING;
		}
		double ratio = capacity / getAnnualInflowVolume().getValue().value();
		double percent = getConstantA().getValue().value()
				* (1.0 - 2.0 * Math.exp(-getConstantB().getValue().value() * Math.pow(ratio, 0.35)));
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
		ParamRange[] settings = {getCapacityElevation(), getAnnualInflowVolume(), getConstantA(), getConstantB()};
		for (int k = 0; k < settings.length; k++) {
			if (!settings[k].isDefined()) {
				ErrorProcessor.notifyError(46800 + 2 * k, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors++;
			}
		}
		ReservoirRoute route = owner.findComputationAncestor();
		double[] limits = route == null ? null : route.storageLimits();
		if (errors == 0 && limits != null) {
			double elevation = getCapacityElevation().getValue().value();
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
		writer.println("     Elevation At Capacity: " + getCapacityElevation());
		writer.println("     Annual Inflow Volume: " + getAnnualInflowVolume());
		writer.println("     Constant A: " + getConstantA());
		writer.println("     Constant B: " + getConstantB());
	}

	@Override
	protected boolean readRecord(String key, String value) {
		ParamRange setting = switch (key.toLowerCase()) {
			case "elevationatcapacity" -> getCapacityElevation();
			case "annualinflowvolume" -> getAnnualInflowVolume();
			case "constanta" -> getConstantA();
			case "constantb" -> getConstantB();
			default -> null;
		};
		if (setting == null) {
			return false;
		}
		setting.parse(value);
		return true;
	}
}
