package hms.model.data;

/**
 * A daily elevation pattern: an annual pattern of elevations by date, in the record's units
 * (see PatternData2).
 */
public class DailyElevationPatternData extends PatternData2 {
	public DailyElevationPatternData(String fullName, PairedDataType type) {
		super(fullName, type);
	}

	public DailyElevationPatternData(DailyElevationPatternData other, String newFullName) {
		super(other, newFullName);
	}
}
