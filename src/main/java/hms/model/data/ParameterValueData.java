package hms.model.data;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import hms.ParamRange;
import hms.data.ParameterVariable;
import hms.model.DoubleParameter;
import hec.heclib.util.HecDoubleArray;

/**
 * Parameter values of the catalog (PARAMETER_VALUE): rows of an ordinate (a position or name)
 * and a value, both kept as written, in the catalog block ("Value: 1, 3.5").
 */
public class ParameterValueData extends PairedDataBase implements ParameterValueTable {
	private List<String[]> rows = new ArrayList<>();
	/** The element and parameter the values are of (kept as the block's Element and Parameter). */
	private ParameterVariable parameter = new ParameterVariable();

	public ParameterValueData(String fullName, PairedDataType type) {
		super(fullName, type);
	}

	public ParameterValueData(ParameterValueData other, String newFullName) {
		super(other, newFullName);
		for (String[] row : other.rows) {
			rows.add(row.clone());
		}
		parameter = copy(other.parameter);
	}

	@Override
	public PairedData copyAs(String newFullName) {
		return new ParameterValueData(this, newFullName);
	}

	/** Replaces the rows; each row is an ordinate and its value. */
	public void setValues(String[][] values) {
		rows = new ArrayList<>();
		for (String[] row : values) {
			rows.add(new String[] {row[0], row[1]});
		}
		changed();
	}

	/** Replaces the rows by the values, numbered from 1. */
	@Override
	public void setValues(HecDoubleArray values) {
		String[][] numbered = new String[values.numberElements()][];
		for (int i = 0; i < numbered.length; i++) {
			numbered[i] = new String[] {String.valueOf(i + 1), String.valueOf(values.value(i))};
		}
		setValues(numbered);
	}

	/** The element and parameter the values are of. */
	@Override
	public void setParameter(ParameterVariable parameter) {
		this.parameter = copy(parameter);
		changed();
	}

	private static ParameterVariable copy(ParameterVariable parameter) {
		ParameterVariable copy = new ParameterVariable();
		copy.setTargetName(parameter.getTargetName());
		copy.setParameterName(parameter.getParameterName());
		copy.setUnits(parameter.getUnits());
		return copy;
	}

	/** The same as setParameter. */
	public void setAttributes(ParameterVariable parameter) {
		setParameter(parameter);
	}

	public ParameterVariable getAttributes() {
		return parameter;
	}

	/**
	 * The parameter the values are of: its key is the parameter named by the record, and the
	 * element that holds it is its owner.
	 */
	public DoubleParameter getSource() {
		DoubleParameter source = new DoubleParameter(
				new ParameterKey(parameter.getParameterName()), new ParamRange());
		source.setOwnerName(parameter.getTargetName());
		return source;
	}

	@Override
	protected String blockKey() {
		return "Table";
	}

	@Override
	protected boolean readEntry(String key, String value) {
		if (key.equalsIgnoreCase("Element")) {
			parameter.setTargetName(value.trim());
			return true;
		}
		if (key.equalsIgnoreCase("Parameter")) {
			parameter.setParameterName(value.trim());
			return true;
		}
		if (!key.equalsIgnoreCase("Value")) {
			return false;
		}
		int comma = value.indexOf(',');
		rows.add(new String[] {value.substring(0, comma).trim(), value.substring(comma + 1).trim()});
		return true;
	}

	@Override
	protected void writeEntries(PrintWriter writer) {
		if (!parameter.getTargetName().isEmpty()) {
			writer.println("     Element: " + parameter.getTargetName());
		}
		if (!parameter.getParameterName().isEmpty()) {
			writer.println("     Parameter: " + parameter.getParameterName());
		}
	}

	@Override
	protected void writeValues(PrintWriter writer) {
		for (String[] row : rows) {
			writer.println("     Value: " + row[0] + ", " + row[1]);
		}
	}

	@Override
	protected void clearValues() {
		rows = new ArrayList<>();
		parameter = new ParameterVariable();
	}

	/** The values are kept in the catalog file only; nothing to read again. */
	@Override
	public void refresh() {
	}
}
