package hms.model.basin.reservoir;

import hms.ParamRange;

/**
 * Told of the changes to one release rule (ReleaseRule): constructing one registers it with the
 * rule, detach takes it off. Every callback does nothing here; a subclass overrides the ones it
 * needs.
 */
public abstract class ReleaseRuleBaseListener
{
	private ReleaseRule rule;

	protected ReleaseRuleBaseListener(ReleaseRule rule)
	{
		this.rule = rule;
		if (rule != null)
			rule.addListener(this);
	}

	/** Stops listening; repeated calls do nothing. */
	public void detach()
	{
		ReleaseRule r = rule;
		if (r == null)
			return;
		r.removeListener(this);
		rule = null;
	}

	public void onRuleTypeChanged(ReleaseRuleType type)
	{
	}

	/** The value the rule sets or limits changed (whatever the rule type). */
	public void onMaxReleaseChanged(ParamRange value)
	{
	}

	public void onAllowableDeviationChanged(ParamRange deviation)
	{
	}

	public void onTravelTimeChanged(ParamRange travelTime)
	{
	}

	public void onDownstreamChanged(String downstream)
	{
	}
}
