package hms.model.data;

/**
 * A parameter value pattern: an annual pattern of a parameter's value by date (see PatternData2).
 */
public class ParameterValuePatternData extends PatternData2 {
	public ParameterValuePatternData(String fullName, PairedDataType type) {
		super(fullName, type);
	}

	public ParameterValuePatternData(ParameterValuePatternData other, String newFullName) {
		super(other, newFullName);
	}
}
