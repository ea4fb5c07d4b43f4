package hms.model.basin.reservoir;

import hms.ParamRange;

/**
 * One release rule of a rule-based reservoir: its kind, the value it sets or limits, and for the
 * downstream flow kinds the downstream element, the travel time to it and (for a specified
 * downstream flow) the allowable deviation. The values are kept as entered; an empty text leaves a
 * value unset. Changes are told to the reservoir model the rule belongs to, if any.
 */
public class ReleaseRule
{
	private ReservoirModel model;
	private ReleaseRuleType ruleType = ReleaseRuleType.UNDEFINED;
	private final ParamRange value = new ParamRange();
	private final ParamRange allowableDeviation = new ParamRange();
	private final ParamRange travelTime = new ParamRange();
	private String downstream = "";

	public ReleaseRule()
	{
	}

	void setModel(ReservoirModel model)
	{
		this.model = model;
	}

	public ReleaseRuleType getRuleType()
	{
		return ruleType;
	}

	public void setRuleType(ReleaseRuleType type)
	{
		ReleaseRuleType newType = type == null ? ReleaseRuleType.UNDEFINED : type;
		if (newType == ruleType)
			return;
		ruleType = newType;
		changed();
	}

	public ParamRange getValue()
	{
		return value;
	}

	public void setValue(String text)
	{
		setText(value, text);
	}

	public ParamRange getAllowableDeviation()
	{
		return allowableDeviation;
	}

	public void setAllowableDeviation(String text)
	{
		setText(allowableDeviation, text);
	}

	public ParamRange getTravelTime()
	{
		return travelTime;
	}

	public void setTravelTime(String text)
	{
		setText(travelTime, text);
	}

	public String getDownstream()
	{
		return downstream;
	}

	public void setDownstream(String name)
	{
		String newName = name == null ? "" : name;
		if (newName.equals(downstream))
			return;
		downstream = newName;
		changed();
	}

	private void setText(ParamRange range, String text)
	{
		String newText = text == null ? "" : text.trim();
		if (newText.equals(range.toString()))
			return;
		range.setValue(newText);
		changed();
	}

	private void changed()
	{
		if (model != null)
			model.ruleChanged(this);
	}
}
