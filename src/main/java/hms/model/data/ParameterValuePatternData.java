package hms.model.data;

/**
 * A parameter value pattern: an annual pattern of a parameter's value by date (see PatternData2), with the parameter it gives.
 */
public class ParameterValuePatternData extends ParameterValueAnnualPattern {
	public ParameterValuePatternData(String fullName, PairedDataType type) {
		super(fullName, type);
	}

	public ParameterValuePatternData(ParameterValuePatternData other, String newFullName) {
		super(other, newFullName);
	}
}
