/*
 * Holds one observed flow gage per route and reads it index by index. initialize fills index 0,
 * and routeStep fills each later index from the one before it, so index 0 must be set before step
 * 1 runs. reset marks the gage's data not valid after the base reset. Gage renames and removals
 * reach the gage through countValues and countValuesByName, each adding one to the count when the
 * name matches. The name goes into the basin file as an "Outflow Gage" record, written only while
 * the gage is enabled.
 */
package hms.model.basin.reservoir;

import hms.model.basin.ObservedFlowGage;
import hms.model.basin.BasinElement2;
import hms.model.data.GageType;
import hms.model.data.TimeSeriesRecord;

import java.io.PrintWriter;

/**
 * Specified outflow: the reservoir releases what a discharge gage recorded, and the pool storage
 * follows from continuity, S2 = S1 + ((I1 + I2) / 2 - (O1 + O2) / 2) dt. The storage starts from
 * the initial storage, or from the elevation-storage table for an initial elevation; an initial
 * outflow starts it at zero. A step without a recorded outflow, or with a missing inflow, leaves
 * the outflow missing and the storage unchanged.
 */
public class SpecifiedOutflowRoute extends ReservoirRoute {
	private final ObservedFlowGage outflowGage;

	public SpecifiedOutflowRoute(BasinElement2 reservoir, TimeSeriesRecord inflow, TimeSeriesRecord outflow) {
		super(reservoir, inflow, outflow);
		outflowGage = new ObservedFlowGage(reservoir);
	}

	public SpecifiedOutflowRoute(SpecifiedOutflowRoute source, BasinElement2 reservoir, TimeSeriesRecord inflow,
			TimeSeriesRecord outflow) {
		super(reservoir, inflow, outflow);
		outflowGage = new ObservedFlowGage(reservoir);
		copyFrom(source);
	}

	@Override
	public BasinOutflowType getMethod() {
		return BasinOutflowType.SPECIFIED_OUTFLOW;
	}

	@Override
	protected void copySettings(ReservoirRoute source) {
		// The cast needs a source of this same class.
		outflowGage.setName(((SpecifiedOutflowRoute) source).outflowGage.getName());
	}

	public String getOutflowGage() {
		return outflowGage.getName();
	}

	public void setOutflowGage(String name) {
		outflowGage.setName(name);
	}

	@Override
	public void reset() {
		super.reset();
		outflowGage.setValid(false);
	}

	/**
	 * MISSING when the gage's compute returns nonzero or the index lies past the end of the
	 * observed series, so a short record leaves the tail of the run missing.
	 */
	private double specified(int i) {
		if (outflowGage.compute(reservoir.getRun()) != 0) {
			return MISSING;
		}
		TimeSeriesRecord observed = outflowGage.getObservedSeries();
		return i < observed.size() ? observed.getValue(i) : MISSING;
	}

	@Override
	protected void initialize(double inflow0) {
		double value = initialValue.hasValue() ? initialValue.getValue().value() : MISSING;
		double storage;
		// Any other initial type starts the pool empty; the outflow at index 0 still comes from
		// the gage.
		switch (initialType) {
			case INITIAL_STORAGE:
				storage = value;
				break;
			case INITIAL_ELEVATION:
				storage = lookupValue(value);
				break;
			default:
				storage = 0.0;
				break;
		}
		storageSeries.setValue(0, storage);
		outflowSeries.setValue(0, specified(0));
	}

	@Override
	protected void routeStep(int i, double dt) {
		double o2 = specified(i);
		double in1 = inflowSeries.getValue(i - 1);
		double in2 = inflowSeries.getValue(i);
		double o1 = outflowSeries.getValue(i - 1);
		double s1 = storageSeries.getValue(i - 1);
		// The outflow is stored before the check, so a gap in the record shows as a missing
		// outflow while the storage carries over unchanged.
		outflowSeries.setValue(i, o2);
		if (o2 == MISSING || o1 == MISSING || in1 == MISSING || in2 == MISSING || s1 == MISSING) {
			storageSeries.setValue(i, s1);
			return;
		}
		// Example: inflows 10 and 20, outflows 12 and 14 and dt 3600 add (15 - 13) * 3600 = 7200,
		// divided by storageUnit(), to s1.
		storageSeries.setValue(i, s1 + ((in1 + in2) / 2.0 - (o1 + o2) / 2.0) * dt / storageUnit());
	}

	@Override
	public int countValues(String oldName, String newName, GageType type) {
		int count = super.countValues(oldName, newName, type);
		if (type == GageType.FLOW_GAGE && sameName(outflowGage.getName(), oldName)) {
			outflowGage.setName(newName);
			count++;
		}
		return count;
	}

	@Override
	public int countValuesByName(String name, GageType type) {
		int count = super.countValuesByName(name, type);
		if (type == GageType.FLOW_GAGE && sameName(outflowGage.getName(), name)) {
			outflowGage.setName("");
			count++;
		}
		return count;
	}

	@Override
	public int validate() {
		int errors = 0;
		// One report for a disabled gage or one without data; the count added is what
		// reportMissing returns.
		if (!outflowGage.isEnabled() || outflowGage.getGageData() == null) {
			errors += reportMissing("Outflow Gage", outflowGage.getName());
		}
		return errors;
	}

	@Override
	protected void writeParameters(PrintWriter writer) {
		if (outflowGage.isEnabled()) {
			writer.println("     Outflow Gage: " + outflowGage.getName());
		}
	}

	@Override
	protected boolean readRecord(String key, String value) {
		if (key.equalsIgnoreCase("OutflowGage")) {
			setOutflowGage(value);
			return true;
		}
		return super.readRecord(key, value);
	}

	@Override
	public void dispose() {
		outflowGage.dispose();
		super.dispose();
	}
}
