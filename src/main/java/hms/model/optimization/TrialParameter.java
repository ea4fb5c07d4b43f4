package hms.model.optimization;

/**
 * A parameter a trial varies: the element, the parameter as the element's block in the basin file
 * names it ("Constant Rate", "Initial Loss" ...), and the limits it is kept within. The value the
 * search started from and the one it found are kept once the trial computed.
 */
public class TrialParameter {
	private String elementName;
	private final String parameterName;
	private final double minimum;
	private final double maximum;
	private double startValue = Double.NaN;
	private double optimizedValue = Double.NaN;

	public TrialParameter(String elementName, String parameterName, double minimum, double maximum) {
		this.elementName = elementName;
		this.parameterName = parameterName;
		this.minimum = minimum;
		this.maximum = maximum;
	}

	public String getElementName() {
		return elementName;
	}

	void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public String getParameterName() {
		return parameterName;
	}

	public double getMinimum() {
		return minimum;
	}

	public double getMaximum() {
		return maximum;
	}

	/** The value within the limits nearest to the one given. */
	double limit(double value) {
		return Math.max(minimum, Math.min(maximum, value));
	}

	public double getStartValue() {
		return startValue;
	}

	public void setStartValue(double value) {
		startValue = value;
	}

	public double getOptimizedValue() {
		return optimizedValue;
	}

	public void setOptimizedValue(double value) {
		optimizedValue = value;
	}
}
