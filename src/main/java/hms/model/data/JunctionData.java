package hms.model.data;

import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDoubleArray;

import java.io.PrintWriter;
import java.util.Arrays;

/**
 * A unit hydrograph of the catalog (UHG_TABLE): rows of a time ordinate and a flow, each column
 * with its units, kept in the catalog block ("Value: 1.0, 250.0") or read from a DSS paired data
 * record under the record's pathname.
 */
public class JunctionData extends PairedDataBase implements XYTable {
	private String xUnits = "";
	private String yUnits = "";
	private double[] xValues = new double[0];
	private double[] yValues = new double[0];

	public JunctionData(String fullName, PairedDataType type) {
		super(fullName, type);
	}

	public JunctionData(JunctionData other, String newFullName) {
		super(other, newFullName);
		this.xUnits = other.xUnits;
		this.yUnits = other.yUnits;
		this.xValues = other.xValues.clone();
		this.yValues = other.yValues.clone();
	}

	/** A copy under another name whose DSS data, if any, is to be kept in the given DSS file. */
	public JunctionData(JunctionData other, String newFullName, String dssFile) {
		this(other, newFullName);
		if (other.isValid()) {
			this.dssFile = dssFile;
		}
	}

	/** The time ordinates of the rows. */
	public double[] getXValues() {
		return xValues;
	}

	/** The flows of the rows. */
	public double[] getYValues() {
		return yValues;
	}

	public String getXUnits() {
		return xUnits;
	}

	@Override
	public boolean isReadOnly() {
		return !editable;
	}

	@Override
	public int getValues(HecDoubleArray x, HecDoubleArray y) {
		x.set(xValues);
		y.set(yValues);
		return xValues.length;
	}

	@Override
	public void setValues(HecDoubleArray x, HecDoubleArray y) {
		int n = Math.min(x.numberElements(), y.numberElements());
		xValues = Arrays.copyOf(x.getDoubleArray(), n);
		yValues = Arrays.copyOf(y.getDoubleArray(), n);
		changed();
	}

	@Override
	public PairedData copyAs(String newFullName) {
		return new JunctionData(this, newFullName);
	}

	@Override
	protected String blockKey() {
		return "Table";
	}

	@Override
	protected boolean readEntry(String key, String value) {
		if (key.equalsIgnoreCase("X-Units")) {
			xUnits = value;
		} else if (key.equalsIgnoreCase("Y-Units")) {
			yUnits = value;
		} else if (key.equalsIgnoreCase("Value")) {
			String[] parts = value.split(",");
			int n = xValues.length;
			xValues = Arrays.copyOf(xValues, n + 1);
			yValues = Arrays.copyOf(yValues, n + 1);
			xValues[n] = Double.parseDouble(parts[0].trim());
			yValues[n] = Double.parseDouble(parts[1].trim());
		} else {
			return false;
		}
		return true;
	}

	@Override
	protected void writeEntries(PrintWriter writer) {
		writer.println("     X-Units: " + xUnits);
		writer.println("     Y-Units: " + yUnits);
	}

	@Override
	protected void writeValues(PrintWriter writer) {
		for (int i = 0; i < xValues.length; i++) {
			writer.println("     Value: " + xValues[i] + ", " + yValues[i]);
		}
	}

	@Override
	protected void clearValues() {
		xValues = new double[0];
		yValues = new double[0];
	}

	/** Reads the rows again from the DSS paired data record when the table is stored there. */
	@Override
	public void refresh() {
		if (!isValid()) {
			return;
		}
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
			clearValues();
		}
		record.close();
	}
}
