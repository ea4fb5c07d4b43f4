package hms.model.basin.reservoir;

/**
 * Told of the changes to the rule settings of a reservoir (ReservoirModel): constructing one
 * registers it with the model, detach takes it off. Every callback does nothing here; a subclass
 * overrides the ones it needs.
 */
public abstract class ReservoirModelListener
{
	private ReservoirModel model;

	protected ReservoirModelListener(ReservoirModel model)
	{
		this.model = model;
		if (model != null)
			model.addListener(this);
	}

	/** Stops listening; repeated calls do nothing. */
	public void detach()
	{
		ReservoirModel m = model;
		if (m == null)
			return;
		m.removeListener(this);
		model = null;
	}

	/** The description changed. */
	public void onDescriptionChanged(String description)
	{
	}

	/** The daily maximum elevation pattern changed. */
	public void onMaxElevationChanged(String maxElevation)
	{
	}

	/** The guide curve type changed. */
	public void onRuleTypeChanged(GuideCurveType type)
	{
	}

	/** The guide curve pattern changed. */
	public void onValueChanged(String value)
	{
	}

	/** A rule was added or removed (the rule concerned, or null). */
	public void onRulesChanged(ReleaseRule rule)
	{
	}

	/** The settings of a rule changed. */
	public void onPatternChanged(ReleaseRule rule)
	{
	}
}
