package hms.model.basin.reservoir;

import hec.model.PairedValues;

import hms.model.basin.BasinElement2;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import hms.model.data.TimeSeriesRecord;

import java.io.PrintWriter;

/**
 * Modified Puls (storage-indication) routing of a reservoir through its storage-outflow table.
 * Over a step of dt seconds continuity gives
 * 2 S2 / dt + O2 = I1 + I2 + 2 S1 / dt - O1,
 * and the table, turned into outflow against 2 S / dt + O, gives O2 for the right-hand side; S2
 * follows from the same equation. The storage-indication curve is interpolated linearly between
 * the table's rows and extended along its first and last segments, and the outflow is never
 * negative. A missing inflow leaves the step's outflow missing and the storage unchanged.
 */
public class ModifiedPulsRoute extends ReservoirRoute {
	private String storageOutflowTable = "";
	private TableData storageOutflow;

	public ModifiedPulsRoute(BasinElement2 reservoir, TimeSeriesRecord inflow, TimeSeriesRecord outflow) {
		super(reservoir, inflow, outflow);
	}

	public ModifiedPulsRoute(ModifiedPulsRoute source, BasinElement2 reservoir, TimeSeriesRecord inflow,
			TimeSeriesRecord outflow) {
		super(reservoir, inflow, outflow);
		copyFrom(source);
	}

	@Override
	public BasinOutflowType getMethod() {
		return BasinOutflowType.MODIFIED_PULS;
	}

	@Override
	protected void copySettings(ReservoirRoute source) {
		setStorageOutflowTable(((ModifiedPulsRoute) source).storageOutflowTable);
	}

	public String getStorageOutflowTable() {
		return storageOutflowTable;
	}

	public void setStorageOutflowTable(String name) {
		storageOutflowTable = name == null ? "" : name;
		storageOutflow = null;
		markTablesChanged();
	}

	@Override
	public OutflowType getTableType() {
		if (storageOutflowTable.isEmpty() || storageMethod != null) {
			return super.getTableType();
		}
		return getElevationStorageTable().isEmpty() ? OutflowType.STORAGE_OUTFLOW : OutflowType.ELEVATION_STORAGE_OUTFLOW;
	}

	@Override
	public String getTablePath() {
		return storageOutflowTable;
	}

	@Override
	public void loadTable() {
		super.loadTable();
		storageOutflow = findTable(storageOutflowTable, PairedDataType.STORAGE_OUTFLOW_TABLE);
	}

	private PairedValues rows() {
		return storageOutflow == null ? null : storageOutflow.getPairedValues(reservoir.getUnitSystem());
	}

	@Override
	protected void initialize(double inflow0) {
		PairedValues table = rows();
		double storage;
		double outflow;
		double value = initialValue.hasValue() ? initialValue.getValue().value() : MISSING;
		switch (initialType) {
			case INITIAL_STORAGE:
				storage = value;
				outflow = outflowFor(table, storage);
				break;
			case INITIAL_ELEVATION:
				storage = lookupValue(value);
				outflow = outflowFor(table, storage);
				break;
			case INITIAL_OUTFLOW:
			default:
				outflow = value != MISSING ? value : inflow0;
				storage = storageFor(table, outflow);
				break;
		}
		storageSeries.setValue(0, storage);
		outflowSeries.setValue(0, outflow);
	}

	@Override
	protected void routeStep(int i, double dt) {
		double in1 = inflowSeries.getValue(i - 1);
		double in2 = inflowSeries.getValue(i);
		double s1 = storageSeries.getValue(i - 1);
		double o1 = outflowSeries.getValue(i - 1);
		PairedValues table = rows();
		if (table == null || in1 == MISSING || in2 == MISSING || s1 == MISSING || o1 == MISSING) {
			outflowSeries.setValue(i, MISSING);
			storageSeries.setValue(i, s1);
			return;
		}
		double[] result = route(table.getXArray(), table.getYArray(), in1, in2, s1, o1, dt, storageUnit());
		outflowSeries.setValue(i, result[0]);
		storageSeries.setValue(i, result[1]);
	}

	/**
	 * One Modified Puls step: the outflow and storage at the end of a step of dt seconds, from the
	 * inflows at its two ends and the storage and outflow at its start. storage and outflow are the
	 * table's rows; unit is the volume (m3 or ft3) of one storage unit.
	 */
	static double[] route(double[] storage, double[] outflow, double in1, double in2, double s1, double o1,
			double dt, double unit) {
		double k = 2.0 * unit / dt;
		double rhs = in1 + in2 + k * s1 - o1;
		int n = Math.min(storage.length, outflow.length);
		double o2;
		if (n == 1) {
			o2 = outflow[0];
		} else {
			int j = 1;
			while (j < n - 1 && k * storage[j] + outflow[j] < rhs) {
				j++;
			}
			double n1 = k * storage[j - 1] + outflow[j - 1];
			double n2 = k * storage[j] + outflow[j];
			o2 = n2 == n1 ? outflow[j] : outflow[j - 1] + (rhs - n1) / (n2 - n1) * (outflow[j] - outflow[j - 1]);
		}
		if (o2 < 0.0) {
			o2 = 0.0;
		}
		double s2 = (rhs - o2) / k;
		return new double[] {o2, s2};
	}

	private static double outflowFor(PairedValues table, double storage) {
		if (table == null || storage == MISSING) {
			return MISSING;
		}
		return interpolate(table.getXArray(), table.getYArray(), storage);
	}

	private static double storageFor(PairedValues table, double outflow) {
		if (table == null || outflow == MISSING) {
			return MISSING;
		}
		return interpolate(table.getYArray(), table.getXArray(), outflow);
	}

	/** Linear interpolation in ascending from-values, extended along the end segments. */
	private static double interpolate(double[] from, double[] to, double v) {
		int n = Math.min(from.length, to.length);
		if (n == 0) {
			return MISSING;
		}
		if (n == 1) {
			return to[0];
		}
		int j = 1;
		while (j < n - 1 && from[j] < v) {
			j++;
		}
		double a = from[j - 1];
		double b = from[j];
		return b == a ? to[j] : to[j - 1] + (v - a) / (b - a) * (to[j] - to[j - 1]);
	}

	@Override
	public int countPairedValues(String oldName, String newName, PairedDataType type) {
		int count = super.countPairedValues(oldName, newName, type);
		if (type == PairedDataType.STORAGE_OUTFLOW_TABLE && sameName(storageOutflowTable, oldName)) {
			setStorageOutflowTable(newName);
			count++;
		}
		return count;
	}

	@Override
	public int countPairedValuesByName(String name, PairedDataType type) {
		int count = super.countPairedValuesByName(name, type);
		if (type == PairedDataType.STORAGE_OUTFLOW_TABLE && sameName(storageOutflowTable, name)) {
			setStorageOutflowTable("");
			count++;
		}
		return count;
	}

	@Override
	public int validate() {
		int errors = super.validate();
		TableData table = storageOutflowTable.isEmpty() ? null
				: findTable(storageOutflowTable, PairedDataType.STORAGE_OUTFLOW_TABLE);
		if (table == null || table.validate() > 0) {
			// storage must rise from row to row for the storage-indication curve
			errors += reportMissing("Storage-Outflow Table", storageOutflowTable);
		}
		return errors;
	}

	@Override
	protected void writeParameters(PrintWriter writer) {
		if (!storageOutflowTable.isEmpty()) {
			writer.println("     Storage-Outflow Table: " + storageOutflowTable);
		}
	}

	@Override
	protected boolean readRecord(String key, String value) {
		if (key.equalsIgnoreCase("Storage-OutflowTable")) {
			setStorageOutflowTable(value);
			return true;
		}
		return super.readRecord(key, value);
	}
}
