package hms.model.data;

import java.io.PrintWriter;

/**
 * An annual pattern of a parameter's value by date that also records which parameter it gives
 * ("Parameter: Dry Melt Rate" in its catalog block), so that an editor of a parameter offers only
 * the patterns made for it.
 */
public abstract class ParameterValueAnnualPattern extends PatternData2 {
	private PatternParameter parameter = PatternParameter.OTHER;

	protected ParameterValueAnnualPattern(String fullName, PairedDataType type) {
		super(fullName, type);
	}

	protected ParameterValueAnnualPattern(ParameterValueAnnualPattern other, String newFullName) {
		super(other, newFullName);
		this.parameter = other.parameter;
	}

	public PatternParameter getParameter() {
		return parameter;
	}

	public void setParameter(PatternParameter parameter) {
		this.parameter = parameter;
		changed();
	}

	@Override
	protected boolean readEntry(String key, String value) {
		if (key.equalsIgnoreCase("Parameter")) {
			parameter = PatternParameter.fromDisplayString(value);
			return true;
		}
		return super.readEntry(key, value);
	}

	@Override
	protected void writeEntries(PrintWriter writer) {
		super.writeEntries(writer);
		if (parameter != PatternParameter.OTHER) {
			writer.println("     Parameter: " + parameter.getDisplayString());
		}
	}
}
