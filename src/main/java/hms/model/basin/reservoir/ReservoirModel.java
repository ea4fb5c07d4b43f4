package hms.model.basin.reservoir;

import hms.model.basin.BasinElement2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

/**
 * The rule settings of a reservoir: a description, the guide curve (its type, elevation or
 * storage, and the paired-data pattern that gives it), the daily maximum elevation pattern and the
 * release rules in order. Each change that alters a value is told to the registered
 * ReservoirModelListeners; setting a value it already has tells no one.
 */
public class ReservoirModel
{
	/** The rule settings of each reservoir element, made on first asking and kept while the element lives. */
	private static final Map<BasinElement2, ReservoirModel> OF_RESERVOIR = Collections.synchronizedMap(new WeakHashMap<>());

	/** The rule settings of the reservoir element, the same one on every call. */
	public static ReservoirModel of(BasinElement2 reservoir)
	{
		return OF_RESERVOIR.computeIfAbsent(reservoir, r -> new ReservoirModel());
	}

	private final List<ReservoirModelListener> listeners = new ArrayList<>();
	private final List<ReleaseRule> rules = new ArrayList<>();
	private String description = "";
	private GuideCurveType guideCurveType = GuideCurveType.ELEVATION;
	private String pattern = "";
	private String dailyElevationPattern = "";

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String text)
	{
		String value = text == null ? "" : text;
		if (value.equals(description))
			return;
		description = value;
		fire(l -> l.onDescriptionChanged(value));
	}

	public GuideCurveType getGuideCurveType()
	{
		return guideCurveType;
	}

	public void setGuideCurveType(GuideCurveType type)
	{
		if (type == null || type == guideCurveType)
			return;
		guideCurveType = type;
		fire(l -> l.onRuleTypeChanged(type));
	}

	/** The paired-data pattern of the guide curve, elevation or storage by the guide curve type. */
	public String getPattern()
	{
		return pattern;
	}

	public void setPattern(String name)
	{
		String value = name == null ? "" : name;
		if (value.equals(pattern))
			return;
		pattern = value;
		fire(l -> l.onValueChanged(value));
	}

	public String getDailyElevationPattern()
	{
		return dailyElevationPattern;
	}

	public void setDailyElevationPattern(String name)
	{
		String value = name == null ? "" : name;
		if (value.equals(dailyElevationPattern))
			return;
		dailyElevationPattern = value;
		fire(l -> l.onMaxElevationChanged(value));
	}

	/** The release rules in the order they apply; the list cannot be changed through this view. */
	public List<ReleaseRule> getRules()
	{
		return Collections.unmodifiableList(rules);
	}

	/**
	 * Keeps the first count rules, adding new undefined rules at the end when there are fewer.
	 * Each rule added or removed is told to the listeners.
	 */
	public void setRuleCount(int count)
	{
		int n = Math.max(count, 0);
		while (rules.size() > n)
		{
			ReleaseRule removed = rules.remove(rules.size() - 1);
			removed.setModel(null);
			fire(l -> l.onRulesChanged(removed));
		}
		while (rules.size() < n)
		{
			ReleaseRule added = new ReleaseRule();
			added.setModel(this);
			rules.add(added);
			fire(l -> l.onRulesChanged(added));
		}
	}

	void ruleChanged(ReleaseRule rule)
	{
		fire(l -> l.onPatternChanged(rule));
	}

	void addListener(ReservoirModelListener listener)
	{
		synchronized (listeners)
		{
			listeners.add(listener);
		}
	}

	void removeListener(ReservoirModelListener listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}

	private void fire(Consumer<ReservoirModelListener> callback)
	{
		List<ReservoirModelListener> copy;
		synchronized (listeners)
		{
			copy = new ArrayList<>(listeners);
		}
		copy.forEach(callback);
	}
}
