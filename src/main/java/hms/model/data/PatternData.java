package hms.model.data;

/**
 * The percent, storage and groundmelt patterns of the catalog: an annual pattern of values
 * (see PatternData2).
 */
public class PatternData extends TimePattern {
	public PatternData(String fullName, PairedDataType type) {
		super(fullName, type);
	}

	public PatternData(PatternData other, String newFullName) {
		super(other, newFullName);
	}

	/** A copy under another name whose DSS data, if any, is to be kept in the given DSS file. */
	public PatternData(PatternData other, String newFullName, String dssFile) {
		super(other, newFullName, dssFile);
	}
}
