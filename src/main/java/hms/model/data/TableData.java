package hms.model.data;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.stringContainer;
import hec.model.PairedValues;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * A paired-data table of the catalog (stage-flow, elevation-storage, percent graph ...): one
 * column of X ordinates and one of Y values, each with its units, and the unit system the units
 * belong to (1 English, 2 SI). Values are handed out in either unit system, each column converted
 * to its counterpart units (HecDataConversion). Interpolation is linear between rows; an X outside
 * the table gives the missing value -3.4028234663852886E38, which the callers test for.
 * <p>
 * A table is either kept in the catalog file itself (its rows are written in its block) or stored
 * in a DSS file under a pathname; in the PairedData contract the DSS file is getUnits (set with
 * indexOf), the pathname getLabel (set with setLabel/findRow), and isValid tells that the table
 * is stored in DSS. size is the table's unit system, setParameter renames it. Its values are read
 * from DSS the first time they are needed. 002 calls this type PairedDataTable.
 */
public class TableData extends DataSourceSubject implements XYTable {
	private static final double MISSING = -3.4028234663852886E38;

	private String fullName;
	private final PairedDataType type;
	private String description = "";
	private String dssFile = "";
	private String pathname = "";
	private String xUnits = "";
	private String yUnits = "";
	private int unitSystem;
	private double[] xValues = new double[0];
	private double[] yValues = new double[0];
	private boolean loaded = true;
	private boolean dirty;
	private boolean editable = true;
	private boolean modified;
	private int errorCount;
	private final HecTime time = new HecTime();

	public TableData(String fullName, PairedDataType type) {
		this.fullName = fullName;
		this.type = type;
		this.unitSystem = ModelRegistry.getInstance().getUnitSystem();
	}

	/** A copy of the table under another name. */
	public TableData(TableData other, String newFullName) {
		this.fullName = newFullName;
		this.type = other.type;
		this.description = other.description;
		this.dssFile = other.dssFile;
		this.pathname = other.pathname;
		this.xUnits = other.xUnits;
		this.yUnits = other.yUnits;
		this.unitSystem = other.unitSystem;
		other.load();
		this.xValues = other.xValues.clone();
		this.yValues = other.yValues.clone();
		this.editable = other.editable;
		this.time.set(other.time);
		this.dirty = true;
	}

	/** A copy under another name whose DSS data, if any, is to be kept in the given DSS file. */
	public TableData(TableData other, String newFullName, String dssFile) {
		this(other, newFullName);
		if (other.isValid()) {
			this.dssFile = dssFile;
		}
	}

	// ------------------------------------------------------------------ PairedData

	@Override
	public PairedDataType getType() {
		return type;
	}

	@Override
	public int compareData(PairedData other) {
		return String.CASE_INSENSITIVE_ORDER.compare(getFullName(), other.getFullName());
	}

	/** Reads the values again from DSS when the table is stored there. */
	@Override
	public void refresh() {
		if (isValid()) {
			loaded = false;
			load();
		}
	}

	@Override
	public String getParameter() {
		return fullName;
	}

	/** Renames the table; the catalog re-files it under the new full name. */
	@Override
	public void setParameter(String param) {
		this.fullName = param;
		this.dirty = true;
	}

	/** The DSS file the table is stored in; empty for a table kept in the catalog file. */
	@Override
	public String getUnits() {
		return dssFile;
	}

	/** Points the table at another DSS file. */
	@Override
	public int indexOf(String file, boolean ignoreCase, boolean isRegex) {
		this.dssFile = file == null ? "" : file;
		this.dirty = true;
		return 0;
	}

	/** Points the table at a record: a DSS file and a pathname in it. */
	@Override
	public int indexOfPart(String file, boolean ignoreCase, String path, boolean isRegex) {
		indexOf(file, ignoreCase, isRegex);
		return findRow(path, isRegex);
	}

	/** True when the table is stored in a DSS file under a pathname. */
	@Override
	public boolean isValid() {
		return !dssFile.isEmpty() && !pathname.isEmpty();
	}

	public boolean usesDss() {
		return isValid();
	}

	/** A table is not a regular (time-based) pattern. */
	@Override
	public boolean isRegular() {
		return false;
	}

	/** When the values were last changed. */
	@Override
	public HecTime getTime() {
		return new HecTime(time);
	}

	@Override
	public String getFullName() {
		return fullName;
	}

	public String getName() {
		return fullName;
	}

	public void setName(String name) {
		setParameter(name);
	}

	/** The DSS pathname of the table's record; empty for a table kept in the catalog file. */
	@Override
	public String getLabel() {
		return pathname;
	}

	@Override
	public void setLabel(String label) {
		this.pathname = label == null ? "" : label;
	}

	/** Points the table at another pathname in its DSS file. */
	@Override
	public int findRow(String ordinate, boolean isRegex) {
		setLabel(ordinate);
		this.dirty = true;
		return 0;
	}

	/**
	 * Reads the table's block of the catalog file: description, units, unit system, the DSS file
	 * (resolved against the project directory) and pathname, or the rows kept in the block.
	 */
	@Override
	public int loadFromTable(List<PropertyEntry> rows, String filename, HashMap<String, String> pathRenameMap,
			String path, boolean isRegex) {
		double[] xs = new double[rows.size()];
		double[] ys = new double[rows.size()];
		int count = 0;
		for (PropertyEntry e : rows) {
			String key = e.key;
			if (key.equalsIgnoreCase("Description")) {
				description = e.value;
			} else if (key.equalsIgnoreCase("X-Units")) {
				xUnits = e.value;
			} else if (key.equalsIgnoreCase("Y-Units")) {
				yUnits = e.value;
			} else if (key.equalsIgnoreCase("UnitSystem")) {
				unitSystem = Integer.parseInt(e.value.trim());
			} else if (key.equalsIgnoreCase("DSSFile")) {
				String file = e.value;
				if (pathRenameMap != null && pathRenameMap.containsKey(file)) {
					file = pathRenameMap.get(file);
				}
				dssFile = DataTimeUtil.resolvePath(filename, file);
			} else if (key.equalsIgnoreCase("Pathname")) {
				pathname = e.value;
			} else if (key.equalsIgnoreCase("Value")) {
				String[] parts = e.value.split(",");
				xs[count] = Double.parseDouble(parts[0].trim());
				ys[count] = Double.parseDouble(parts[1].trim());
				count++;
			} else {
				continue;
			}
			e.used = true;
		}
		if (isValid()) {
			loaded = false;
		} else {
			xValues = Arrays.copyOf(xs, count);
			yValues = Arrays.copyOf(ys, count);
			loaded = true;
		}
		dirty = false;
		return 0;
	}

	/** Writes the table's block of the catalog file, the form loadFromTable reads. */
	@Override
	public void write(PrintWriter writer) {
		writer.println("Table: " + fullName);
		writer.println("     Description: " + description);
		writer.println("     Table Type: " + type);
		writer.println("     X-Units: " + xUnits);
		writer.println("     Y-Units: " + yUnits);
		writer.println("     Unit System: " + unitSystem);
		if (isValid()) {
			writer.println("     DSS File: " + DataTimeUtil.formatPath(dssFile));
			writer.println("     Pathname: " + pathname);
		} else {
			for (int i = 0; i < xValues.length; i++) {
				writer.println("     Value: " + xValues[i] + ", " + yValues[i]);
			}
		}
		writer.println("End:");
		writer.println();
		dirty = false;
	}

	@Override
	public void setFlags(boolean isValid, boolean isDirty) {
		this.dirty = isDirty;
	}

	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/** True when the table is set not to be edited (setEditable). */
	public boolean isReadOnly() {
		return !editable;
	}

	/** The table's unit system: 1 English, 2 SI, 0 not known. */
	@Override
	public int size() {
		return unitSystem;
	}

	/** Empties the table; it keeps its name and type. */
	@Override
	public void reset() {
		xValues = new double[0];
		yValues = new double[0];
		loaded = true;
		dssFile = "";
		pathname = "";
		dirty = true;
	}

	@Override
	public PairedData copyAs(String newFullName) {
		return new TableData(this, newFullName);
	}

	// ------------------------------------------------------------------ description, flags

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description == null ? "" : description;
		this.dirty = true;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public String getFilePath() {
		return dssFile;
	}

	public int getUnitSystem() {
		return unitSystem;
	}

	public String getXUnits() {
		return xUnits;
	}

	public String getYUnits() {
		return yUnits;
	}

	// ------------------------------------------------------------------ values

	/** Reads the values from DSS once, when the table is stored there. */
	private void load() {
		if (loaded) {
			return;
		}
		loaded = true;
		HecDoubleArray x = new HecDoubleArray();
		HecDoubleArray y = new HecDoubleArray();
		HecPairedData record = new HecPairedData();
		record.setDSSFileName(dssFile);
		record.setPathname(pathname);
		if (record.read(x, y) > 0) {
			xValues = x.getDoubleArray();
			yValues = y.getDoubleArray();
			if (xUnits.isEmpty()) {
				xUnits = record.unitsX();
			}
			if (yUnits.isEmpty()) {
				yUnits = record.unitsY();
			}
		} else {
			xValues = new double[0];
			yValues = new double[0];
		}
		record.close();
	}

	/** Fills x and y with the table's rows, in the table's units; gives the number of rows. */
	public int getValues(HecDoubleArray x, HecDoubleArray y) {
		load();
		x.set(xValues);
		y.set(yValues);
		return xValues.length;
	}

	public int loadArrays(HecDoubleArray x, HecDoubleArray y) {
		return getValues(x, y);
	}

	public int readPoints(HecDoubleArray x, HecDoubleArray y) {
		return getValues(x, y);
	}

	/** Replaces the rows (as many as both arrays hold), in the table's units. */
	public void setValues(HecDoubleArray x, HecDoubleArray y) {
		int n = Math.min(x.numberElements(), y.numberElements());
		xValues = Arrays.copyOf(x.getDoubleArray(), n);
		yValues = Arrays.copyOf(y.getDoubleArray(), n);
		loaded = true;
		modified = true;
		dirty = true;
		time.setCurrent();
	}

	/**
	 * Sets the units of the two columns; the unit system follows the units. With convert, the
	 * values are converted from the old units to the new ones.
	 */
	public void setUnits(String xUnits, String yUnits, boolean convert) {
		load();
		if (convert) {
			xValues = convertColumn(xValues, this.xUnits, xUnits);
			yValues = convertColumn(yValues, this.yUnits, yUnits);
		}
		this.xUnits = xUnits == null ? "" : xUnits;
		this.yUnits = yUnits == null ? "" : yUnits;
		int system = HecDataConversion.getUnitSystem(this.xUnits);
		if (system == 0) {
			system = HecDataConversion.getUnitSystem(this.yUnits);
		}
		this.unitSystem = system;
		dirty = true;
	}

	public void convertUnits(String xUnits, String yUnits, boolean convert) {
		setUnits(xUnits, yUnits, convert);
	}

	private static double[] convertColumn(double[] values, String from, String to) {
		double[] result = values.clone();
		if (from == null || to == null || from.equalsIgnoreCase(to)) {
			return result;
		}
		int fromSystem = HecDataConversion.getUnitSystem(from);
		int toSystem = HecDataConversion.getUnitSystem(to);
		stringContainer units = new stringContainer();
		units.string = from;
		if (HecDataConversion.convertUnits(result, result.length, fromSystem, toSystem, units) < 0) {
			return values.clone();
		}
		return result;
	}

	/** A column in the counterpart units of the given unit system (unchanged when it has none). */
	private double[] column(double[] values, String units, int system) {
		double[] result = values.clone();
		if (system == unitSystem || system == 0) {
			return result;
		}
		stringContainer u = new stringContainer();
		u.string = units;
		if (HecDataConversion.convertUnits(result, result.length, HecDataConversion.getUnitSystem(units), system, u) < 0) {
			return values.clone();
		}
		return result;
	}

	private double[] xIn(int system) {
		load();
		return column(xValues, xUnits, system);
	}

	private double[] yIn(int system) {
		load();
		return column(yValues, yUnits, system);
	}

	/** The rows in the given unit system. */
	public PairedValues getPairedValues(int system) {
		return new PairedValues(xIn(system), yIn(system));
	}

	/** The rows in the table's own unit system (a chooser shows them beside the name). */
	/** The table's values (getData), as the erosion editor's grade-curve dialog lists them. */
	public PairedValues getValues() {
		return getData();
	}

	public PairedValues getData() {
		return getPairedValues(getUnitSystem());
	}

	public int getXCount() {
		load();
		return xValues.length;
	}

	public int getYCount() {
		load();
		return yValues.length;
	}

	/** Linear interpolation of v in the from column to the to column; missing outside the rows. */
	private static double interpolate(double[] from, double[] to, double v) {
		int n = from.length;
		if (n == 0) {
			return MISSING;
		}
		if (n == 1) {
			return from[0] == v ? to[0] : MISSING;
		}
		boolean ascending = from[n - 1] >= from[0];
		for (int i = 1; i < n; i++) {
			double a = from[i - 1];
			double b = from[i];
			boolean inside = ascending ? (v >= a && v <= b) : (v <= a && v >= b);
			if (inside) {
				if (b == a) {
					return to[i - 1];
				}
				return to[i - 1] + (v - a) / (b - a) * (to[i] - to[i - 1]);
			}
		}
		return MISSING;
	}

	/** The Y value at x, both in the given unit system. */
	public double interpolate(double x, int system) {
		return interpolate(xIn(system), yIn(system), x);
	}

	public double interpolateY(double x, int system) {
		return interpolate(x, system);
	}

	public double lookup(double x, int system) {
		return interpolate(x, system);
	}

	/** The X value at y, both in the given unit system. */
	public double interpolateX(double y, int system) {
		return interpolate(yIn(system), xIn(system), y);
	}

	public double reverseInterpolate(double y, int system) {
		return interpolateX(y, system);
	}

	private static double min(double[] values) {
		double m = MISSING;
		for (double v : values) {
			if (m == MISSING || v < m) {
				m = v;
			}
		}
		return m;
	}

	private static double max(double[] values) {
		double m = MISSING;
		for (double v : values) {
			if (m == MISSING || v > m) {
				m = v;
			}
		}
		return m;
	}

	public double getMinX(int system) {
		return min(xIn(system));
	}

	public double getMaxX(int system) {
		return max(xIn(system));
	}

	public double getMinY(int system) {
		return min(yIn(system));
	}

	public double getMaxY(int system) {
		return max(yIn(system));
	}

	/**
	 * Checks the rows: a table needs at least one row, no missing values and X ordinates that
	 * increase from row to row. Gives the number of problems found (also getErrorCount).
	 */
	public int validate() {
		load();
		int errors = 0;
		if (xValues.length == 0) {
			errors++;
		}
		for (int i = 0; i < xValues.length; i++) {
			if (xValues[i] == MISSING || yValues[i] == MISSING) {
				errors++;
			} else if (i > 0 && (xValues[i] < xValues[i - 1]
					|| xValues[i] == xValues[i - 1] && type != PairedDataType.DISTANCE_ELEVATION_TABLE)) {
				// a cross section's stations may repeat (a vertical wall)
				errors++;
			}
		}
		errorCount = errors;
		return errors;
	}

	public int countIssues() {
		return validate();
	}

	/**
	 * True when the table has at least minRows rows and the values of its first increasing
	 * columns rise from row to row: 1 the X ordinates, 2 the Y values too (a stage-flow or a
	 * distribution table), 0 neither (a cross section's stations and elevations, which validate
	 * checks).
	 */
	public boolean isValid(int minRows, int increasing) {
		return isValidRange(minRows, increasing);
	}

	/** See isValid(int, int). */
	public boolean checkOrder(int minRows, int increasing) {
		return isValidRange(minRows, increasing);
	}

	/** See isValid(int, int). */
	public boolean isAscending(int minRows, int increasing) {
		return isValidRange(minRows, increasing);
	}

	/** See isValid(int, int). */
	public boolean checkUnits(int minRows, int increasing) {
		return isValidRange(minRows, increasing);
	}

	/** The base of the X ordinates (a table's lowest elevation), in the given unit system. */
	public double getBaseValue(int system) {
		return getMinX(system);
	}

	/** See isValid(int, int). */
	public boolean isValidRange(int minRows, int increasing) {
		load();
		if (xValues.length < minRows) {
			return false;
		}
		for (int i = 1; i < xValues.length; i++) {
			if (increasing >= 1 && xValues[i] <= xValues[i - 1]) {
				return false;
			}
			if (increasing >= 2 && yValues[i] <= yValues[i - 1]) {
				return false;
			}
		}
		return true;
	}

	public int countErrors() {
		return validate();
	}

	public int checkErrors() {
		return validate();
	}

	public int getErrorCount() {
		return errorCount;
	}

	/** The smallest X ordinate, in the given unit system (the depth-area and pattern methods). */
	public double minimum(int system) {
		return getMinX(system);
	}

	/** The largest X ordinate, in the given unit system. */
	public double maximum(int system) {
		return getMaxX(system);
	}

	/** The Y value of the first row, in the given unit system; missing for an empty table. */
	public double startValue(int system) {
		double[] y = yIn(system);
		return y.length == 0 ? MISSING : y[0];
	}

	/** The Y value of the last row, in the given unit system; missing for an empty table. */
	public double endValue(int system) {
		double[] y = yIn(system);
		return y.length == 0 ? MISSING : y[y.length - 1];
	}

	/** The largest X ordinate (the user depth-area reduction's upper bound). */
	public double getUpperBound(int system) {
		return maximum(system);
	}

	/** The smallest X ordinate (the user depth-area reduction's lower bound). */
	public double getLowerBound(int system) {
		return minimum(system);
	}

	/** The Y value of the last row (the reduction factor beyond the upper bound). */
	public double getUpperFactor(int system) {
		return endValue(system);
	}

	/**
	 * Whether the Y values (in the given unit system) have no missing value and run one way:
	 * never falling when increasing is 1 (cumulative patterns), never rising when it is 0
	 * (reduction factors).
	 */
	public boolean hasValidValues(int system, int increasing) {
		double[] y = yIn(system);
		for (int i = 0; i < y.length; i++) {
			if (y[i] == MISSING) {
				return false;
			}
			if (i > 0 && (increasing == 1 ? y[i] < y[i - 1] : y[i] > y[i - 1])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Whether the Y values in the given unit system are all there and run one way: never falling
	 * for a direction other than 0 (a time-area curve), never rising for 0 (the Clark excess
	 * curves); see hasValidValues.
	 */
	public boolean checkRange(int system, int direction) {
		return hasValidValues(system, direction == 0 ? 0 : 1);
	}

	/** The table as the store holds it (the table itself). */
	public TableData getContainer() {
		return this;
	}

	/** The unit system of the table's values (1 English, 2 SI). */
	public int localUnitSystem() {
		return getUnitSystem();
	}
}
