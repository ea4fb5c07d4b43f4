package hms.model.data;

import hec.heclib.util.HecTime;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

/**
 * What the paired data records of the catalog other than TableData share: the full name, the
 * type, a description, where the record's values are kept, the flags and the time stamp (the
 * DataSourceSubject's last-modified time, so observers hear of each change). The PairedData
 * contract is read as TableData reads it: getUnits is the DSS file (set with indexOf), getLabel
 * the DSS pathname (set with setLabel/findRow), isValid tells that the values are stored in DSS,
 * setParameter renames the record and size is its unit system (1 English, 2 SI).
 */
public abstract class PairedDataBase extends DataSourceSubject implements DataTable {
	protected static final double MISSING = -3.4028234663852886E38;

	protected String fullName;
	protected final PairedDataType type;
	protected String description = "";
	protected String dssFile = "";
	protected String pathname = "";
	protected int unitSystem;
	protected boolean dirty;
	protected boolean editable = true;

	protected PairedDataBase(String fullName, PairedDataType type) {
		this.fullName = fullName;
		this.type = type;
		this.unitSystem = ModelRegistry.getInstance().getUnitSystem();
	}

	/** A copy under another name. */
	protected PairedDataBase(PairedDataBase other, String newFullName) {
		super(other);
		this.fullName = newFullName;
		this.type = other.type;
		this.description = other.description;
		this.dssFile = other.dssFile;
		this.pathname = other.pathname;
		this.unitSystem = other.unitSystem;
		this.editable = other.editable;
		this.dirty = true;
	}

	/** A copy under another name whose DSS data, if any, is to be kept in the given DSS file. */
	protected PairedDataBase(PairedDataBase other, String newFullName, String dssFile) {
		this(other, newFullName);
		if (other.isValid()) {
			this.dssFile = dssFile;
		}
	}

	@Override
	public PairedDataType getType() {
		return type;
	}

	@Override
	public int compareData(PairedData other) {
		return String.CASE_INSENSITIVE_ORDER.compare(getFullName(), other.getFullName());
	}

	@Override
	public Object getParameter() {
		return fullName;
	}

	@Override
	public void setParameter(String param) {
		this.fullName = param;
		this.dirty = true;
	}

	@Override
	public String getUnits() {
		return dssFile;
	}

	@Override
	public int indexOf(String file, boolean ignoreCase, boolean isRegex) {
		this.dssFile = file == null ? "" : file;
		this.dirty = true;
		return 0;
	}

	@Override
	public int indexOfPart(String file, boolean ignoreCase, String path, boolean isRegex) {
		indexOf(file, ignoreCase, isRegex);
		return findRow(path, isRegex);
	}

	@Override
	public boolean isValid() {
		return !dssFile.isEmpty() && !pathname.isEmpty();
	}

	@Override
	public boolean isRegular() {
		return false;
	}

	@Override
	public HecTime getTime() {
		return new HecTime(getLastModified());
	}

	@Override
	public String getFullName() {
		return fullName;
	}

	@Override
	public String getLabel() {
		return pathname;
	}

	@Override
	public void setLabel(String label) {
		this.pathname = label == null ? "" : label;
	}

	@Override
	public int findRow(String ordinate, boolean isRegex) {
		setLabel(ordinate);
		this.dirty = true;
		return 0;
	}

	@Override
	public void setFlags(boolean isValid, boolean isDirty) {
		this.dirty = isDirty;
	}

	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public int size() {
		return unitSystem;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description == null ? "" : description;
		this.dirty = true;
	}

	/** Marks the values changed: dirty, and observers are told (which stamps the time). */
	protected void changed() {
		dirty = true;
		notifyObservers();
	}

	/**
	 * Reads the block's entries every record has (description, unit system, DSS file resolved
	 * against the project directory, pathname, last modified) and hands each other entry to
	 * readEntry. Afterwards the values are read from DSS when the record is stored there.
	 */
	@Override
	public int loadFromTable(List<PropertyEntry> rows, String filename, HashMap<String, String> pathRenameMap,
			String path, boolean isRegex) {
		clearValues();
		for (PropertyEntry e : rows) {
			String key = e.key;
			if (key.equalsIgnoreCase("Description")) {
				description = e.value;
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
			} else if (!readEntry(key, e.value)) {
				continue;
			}
			e.used = true;
		}
		loadLastModified(rows);
		if (isValid()) {
			refresh();
		}
		dirty = false;
		return 0;
	}

	/** Writes the record's block of the catalog file, the form loadFromTable reads. */
	@Override
	public void write(PrintWriter writer) {
		writer.println(blockKey() + ": " + fullName);
		writer.println("     Description: " + description);
		writer.println("     Data Type: " + type);
		printLastModified(writer);
		writer.println("     Unit System: " + unitSystem);
		writeEntries(writer);
		if (isValid()) {
			writer.println("     DSS File: " + DataTimeUtil.formatPath(dssFile));
			writer.println("     Pathname: " + pathname);
		} else {
			writeValues(writer);
		}
		writer.println("End:");
		writer.println();
		dirty = false;
	}

	/** "Table" or "Pattern": the key that opens the record's block. */
	protected abstract String blockKey();

	/** Reads one entry of the block that is the record's own; false when it is not. */
	protected abstract boolean readEntry(String key, String value);

	/** Writes the record's own entries other than its values. */
	protected void writeEntries(PrintWriter writer) {
	}

	/** Writes the values kept in the catalog file. */
	protected abstract void writeValues(PrintWriter writer);

	/** Empties the values. */
	protected abstract void clearValues();

	/** Empties the record; it keeps its name and type. */
	@Override
	public void reset() {
		clearValues();
		dssFile = "";
		pathname = "";
		changed();
	}
}
