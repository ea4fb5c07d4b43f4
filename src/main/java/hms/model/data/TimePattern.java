package hms.model.data;

/**
 * A time pattern: an annual pattern of values by date (PatternData2) as the percent, storage and
 * elevation patterns are (PatternData). 002 names them by this type.
 */
public abstract class TimePattern extends PatternData2 {
	protected TimePattern(String fullName, PairedDataType type) {
		super(fullName, type);
	}

	protected TimePattern(TimePattern other, String newFullName) {
		super(other, newFullName);
	}

	/** A copy under another name whose DSS data, if any, is to be kept in the given DSS file. */
	protected TimePattern(TimePattern other, String newFullName, String dssFile) {
		super(other, newFullName, dssFile);
	}
}
