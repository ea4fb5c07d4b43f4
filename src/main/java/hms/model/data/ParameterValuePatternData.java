package hms.model.data;

import hms.ParamRange;
import hms.model.DoubleParameter;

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
	public DoubleParameter getPattern() {
		return new DoubleParameter(new ParameterKey(getParameter().getDisplayString()), new ParamRange());
	}
}
