package hms.model.data;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecTime;
import hec.heclib.util.stringContainer;
import hms.model.TimeStep;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

/**
 * An annual pattern: its rows give a value at dates within one year (the year itself does not
 * matter, patterns are kept in 2000), and the value at any time is interpolated linearly between
 * the rows around the same date, wrapping from the last row of the year to the first. Percent,
 * storage and groundmelt patterns (PatternData) and the daily elevation and parameter value
 * patterns are all patterns.
 */
public abstract class PatternData2 extends PatternSet {
	private static final int PATTERN_YEAR = 2000;
	private static final long YEAR_MINUTES = 366L * 1440L;

	private int errorCount;

	protected PatternData2(String fullName, PairedDataType type) {
		super(fullName, type);
	}

	protected PatternData2(PatternData2 other, String newFullName) {
		super(other, newFullName);
	}

	protected PatternData2(PatternData2 other, String newFullName, String dssFile) {
		super(other, newFullName, dssFile);
	}

	@Override
	public PairedData copyAs(String newFullName) {
		return PairedData.copyOf(this, newFullName);
	}

	/** Minutes from the start of the pattern year to the same month, day and time in that year. */
	private static long minuteOfYear(LocalDateTime t) {
		return ChronoUnit.MINUTES.between(LocalDateTime.of(PATTERN_YEAR, 1, 1, 0, 0), t.withYear(PATTERN_YEAR));
	}

	private static long minuteOfYear(int hecMinutes) {
		return minuteOfYear(new HecTime(hecMinutes, 0).getLocalDateTime());
	}

	/** The values in the counterpart units of the given unit system (unchanged when they have none). */
	private double[] valuesIn(int system) {
		double[] result = values.clone();
		int own = HecDataConversion.getUnitSystem(units);
		if (system == 0 || own == 0 || system == own) {
			return result;
		}
		stringContainer u = new stringContainer();
		u.string = units;
		if (HecDataConversion.convertUnits(result, result.length, own, system, u) < 0) {
			return values.clone();
		}
		return result;
	}

	/**
	 * The pattern's value at the end of the time step, in the given unit system: linear between
	 * the rows around the step's date, wrapping around the year; missing when the pattern is empty.
	 */
	public double interpolate(TimeStep step, int system) {
		int n = times.length;
		if (n == 0) {
			return MISSING;
		}
		double[] v = valuesIn(system);
		if (n == 1) {
			return v[0];
		}
		long at = minuteOfYear(step.getTime());
		long[] pos = new long[n];
		for (int i = 0; i < n; i++) {
			pos[i] = minuteOfYear(times[i]);
		}
		for (int i = 1; i < n; i++) {
			if (at >= pos[i - 1] && at <= pos[i]) {
				return between(pos[i - 1], v[i - 1], pos[i], v[i], at);
			}
		}
		// Between the last row of the year and the first row of the next.
		long first = pos[0] + YEAR_MINUTES;
		long target = at < pos[0] ? at + YEAR_MINUTES : at;
		return between(pos[n - 1], v[n - 1], first, v[0], target);
	}

	private static double between(long a, double va, long b, double vb, long x) {
		if (b == a) {
			return va;
		}
		return va + (double) (x - a) / (double) (b - a) * (vb - va);
	}

	/**
	 * Checks the rows: a pattern needs at least one row, no missing values and dates that increase
	 * from row to row. Gives the number of problems found.
	 */
	public int validate() {
		int errors = 0;
		if (times.length == 0) {
			errors++;
		}
		for (int i = 0; i < times.length; i++) {
			if (values[i] == MISSING) {
				errors++;
			} else if (i > 0 && times[i] <= times[i - 1]) {
				errors++;
			}
		}
		errorCount = errors;
		return errors;
	}

	public int checkErrors() {
		return validate();
	}

	public int getErrorCount() {
		return errorCount;
	}

	/**
	 * Brings a pattern of an older catalog to the current form: its rows are moved into the
	 * pattern year (keeping month, day and time) and the D-part of its DSS pathname becomes
	 * 01JAN2000.
	 */
	/** The 002 name of upgradePattern. */
	public void normalize() {
		upgradePattern();
	}

	public void upgradePattern() {
		boolean moved = false;
		for (int i = 0; i < times.length; i++) {
			LocalDateTime t = new HecTime(times[i], 0).getLocalDateTime();
			if (t.getYear() != PATTERN_YEAR) {
				LocalDateTime u = t.withYear(PATTERN_YEAR);
				times[i] += (int) ChronoUnit.MINUTES.between(t, u);
				moved = true;
			}
		}
		if (isValid()) {
			DSSPathname path = new DSSPathname(pathname);
			path.setDPart("01JAN2000");
			if (!path.getPathname().equals(pathname)) {
				pathname = path.getPathname();
				moved = true;
			}
		}
		if (moved) {
			changed();
		}
	}
}
