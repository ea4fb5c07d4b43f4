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

	/** The parameter whose values by date the pattern gives; its key is the parameter's name. */
	public hms.model.DoubleParameter getPattern() {
		return new hms.model.DoubleParameter(new ParameterKey(getParameter().getDisplayString()), new hms.ParamRange());
	}
}
