package hms.model.basin.hydraulics;

/**
 * How a gate's opening is controlled (GateControl.getControlType): from a percent-open time series
 * (PercentGateControl) or adjusted during the run (AdjustableGateControl). The text is the one the
 * basin file writes after "Gate Control:".
 */
public enum ElementType
{
	ADJUSTABLE_GATE_CONTROL("Adjustable"),
	PERCENT_TIME_SERIES("Percent Time Series");

	private final String label;

	ElementType(String label)
	{
		this.label = label;
	}

	/** The control of the text (label or name, case and blanks ignored); null when none matches. */
	public static ElementType fromString(String text)
	{
		String key = text == null ? "" : text.replace(" ", "");
		for (ElementType type : values())
		{
			if (type.label.replace(" ", "").equalsIgnoreCase(key) || type.name().replace("_", "").equalsIgnoreCase(key))
				return type;
		}
		return null;
	}

	@Override
	public String toString()
	{
		return label;
	}
}
