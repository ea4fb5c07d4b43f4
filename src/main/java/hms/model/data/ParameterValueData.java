package hms.model.data;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Parameter values of the catalog (PARAMETER_VALUE): rows of an ordinate (a position or name)
 * and a value, both kept as written, in the catalog block ("Value: 1, 3.5").
 */
public class ParameterValueData extends PairedDataBase {
	private List<String[]> rows = new ArrayList<>();

	public ParameterValueData(String fullName, PairedDataType type) {
		super(fullName, type);
	}

	public ParameterValueData(ParameterValueData other, String newFullName) {
		super(other, newFullName);
		for (String[] row : other.rows) {
			rows.add(row.clone());
		}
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

	@Override
	protected String blockKey() {
		return "Table";
	}

	@Override
	protected boolean readEntry(String key, String value) {
		if (!key.equalsIgnoreCase("Value")) {
			return false;
		}
		int comma = value.indexOf(',');
		rows.add(new String[] {value.substring(0, comma).trim(), value.substring(comma + 1).trim()});
		return true;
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
	}

	/** The values are kept in the catalog file only; nothing to read again. */
	@Override
	public void refresh() {
	}
}
