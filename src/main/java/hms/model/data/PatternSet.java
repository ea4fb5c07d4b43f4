package hms.model.data;

import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.io.TimeSeriesContainer;

import java.io.PrintWriter;
import java.util.Arrays;

/**
 * A paired data record whose values go by time: rows of a time (minutes since 31 December 1899,
 * as HecTime values) and a value in the record's units. The rows are kept in the catalog block
 * ("Value: 01Jan2000, 00:00, 2.5") or read from a DSS time series under the record's pathname.
 * Patterns (PatternData2 and its kinds) are pattern sets; a basin model shows them through
 * BasinCollectionWrapper.
 */
public abstract class PatternSet extends PairedDataBase {
	protected String units = "";
	protected int[] times = new int[0];
	protected double[] values = new double[0];

	protected PatternSet(String fullName, PairedDataType type) {
		super(fullName, type);
	}

	protected PatternSet(PatternSet other, String newFullName) {
		super(other, newFullName);
		this.units = other.units;
		this.times = other.times.clone();
		this.values = other.values.clone();
	}

	protected PatternSet(PatternSet other, String newFullName, String dssFile) {
		this(other, newFullName);
		if (other.isValid()) {
			this.dssFile = dssFile;
		}
	}

	@Override
	protected String blockKey() {
		return "Pattern";
	}

	@Override
	protected boolean readEntry(String key, String value) {
		if (key.equalsIgnoreCase("Units")) {
			units = value;
		} else if (key.equalsIgnoreCase("Value")) {
			int comma = value.lastIndexOf(',');
			HecTime t = new HecTime();
			if (comma < 0 || t.set(value.substring(0, comma).trim()) != 0) {
				return false;
			}
			int n = times.length;
			times = Arrays.copyOf(times, n + 1);
			values = Arrays.copyOf(values, n + 1);
			times[n] = t.value();
			values[n] = Double.parseDouble(value.substring(comma + 1).trim());
		} else {
			return false;
		}
		return true;
	}

	@Override
	protected void writeEntries(PrintWriter writer) {
		writer.println("     Units: " + units);
	}

	@Override
	protected void writeValues(PrintWriter writer) {
		HecTime t = new HecTime();
		for (int i = 0; i < times.length; i++) {
			t.set(times[i]);
			writer.println("     Value: " + t.dateAndTime() + ", " + values[i]);
		}
	}

	@Override
	protected void clearValues() {
		times = new int[0];
		values = new double[0];
	}

	/** Reads the rows again from the DSS time series when the record is stored there. */
	@Override
	public void refresh() {
		if (!isValid()) {
			return;
		}
		HecTimeSeries series = new HecTimeSeries();
		series.setDSSFileName(dssFile);
		series.setPathname(pathname);
		TimeSeriesContainer tsc = new TimeSeriesContainer();
		if (series.read(tsc, true) > 0 && tsc.values != null) {
			times = Arrays.copyOf(tsc.times, tsc.numberValues);
			values = Arrays.copyOf(tsc.values, tsc.numberValues);
			if (tsc.units != null && !tsc.units.isEmpty()) {
				units = tsc.units;
			}
		} else {
			clearValues();
		}
		series.close();
	}

	/**
	 * Takes the rows (times as HecTime minutes, and their values) in place of the ones held; the
	 * pattern is kept in the catalog block from then on.
	 */
	public void setValues(int[] newTimes, double[] newValues) {
		times = newTimes.clone();
		values = newValues.clone();
		dssFile = "";
		pathname = "";
		dirty = true;
	}

	/** Fills the arrays with the rows; gives the number of rows. */
	public int getValues(HecTimeArray timeArray, HecDoubleArray valueArray) {
		timeArray.setSize(times.length);
		HecTime t = new HecTime();
		for (int i = 0; i < times.length; i++) {
			t.set(times[i]);
			timeArray.set(i, t);
		}
		valueArray.set(values.clone());
		return times.length;
	}
}
