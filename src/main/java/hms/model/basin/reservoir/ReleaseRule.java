package hms.model.basin.reservoir;

import hms.ParamRange;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * One release rule of a rule-based reservoir: its kind, the value it sets or limits, and for the
 * downstream flow kinds the downstream element, the travel time to it and (for a specified
 * downstream flow) the allowable deviation. The values are kept as entered; an empty text leaves a
 * value unset, a text that is no number is ignored. Changes are told to the rule's
 * ReleaseRuleBaseListeners and to the reservoir model the rule belongs to, if any.
 */
public class ReleaseRule
{
	private final List<ReleaseRuleBaseListener> listeners = new ArrayList<>();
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
		changed(l -> l.onRuleTypeChanged(newType));
	}

	public ParamRange getValue()
	{
		return value;
	}

	public void setValue(String text)
	{
		setText(value, text, l -> l.onMaxReleaseChanged(value));
	}

	public ParamRange getAllowableDeviation()
	{
		return allowableDeviation;
	}

	public void setAllowableDeviation(String text)
	{
		setText(allowableDeviation, text, l -> l.onAllowableDeviationChanged(allowableDeviation));
	}

	public ParamRange getTravelTime()
	{
		return travelTime;
	}

	public void setTravelTime(String text)
	{
		setText(travelTime, text, l -> l.onTravelTimeChanged(travelTime));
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
		changed(l -> l.onDownstreamChanged(newName));
	}

	private void setText(ParamRange range, String text, Consumer<ReleaseRuleBaseListener> callback)
	{
		String newText = text == null ? "" : text.trim();
		if (newText.equals(range.toString()))
			return;
		// A text that is no number leaves the value as it was.
		if (range.setValue(newText) == -1)
			return;
		changed(callback);
	}

	void addListener(ReleaseRuleBaseListener listener)
	{
		synchronized (listeners)
		{
			listeners.add(listener);
		}
	}

	void removeListener(ReleaseRuleBaseListener listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}

	private void changed(Consumer<ReleaseRuleBaseListener> callback)
	{
		List<ReleaseRuleBaseListener> copy;
		synchronized (listeners)
		{
			copy = new ArrayList<>(listeners);
		}
		copy.forEach(callback);
		if (model != null)
			model.ruleChanged(this);
	}
}
