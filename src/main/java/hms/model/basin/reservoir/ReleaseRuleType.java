package hms.model.basin.reservoir;

import hms.Messages;

/**
 * The kinds of release rule a rule-based reservoir applies: limits or set values on the release
 * through its main or auxiliary outlet, or on the flow at a downstream element, or a limit on the
 * rate the release may change. UNDEFINED is a rule not yet given a kind.
 */
public enum ReleaseRuleType
{
	UNDEFINED("Undefined", "ReleaseRuleType_Undefined"),
	MAXIMUM_RELEASE_MAIN("Maximum Release Main", "ReleaseRuleType_MaximumReleaseMain"),
	MAXIMUM_RELEASE_AUXILIARY("Maximum Release Auxiliary", "ReleaseRuleType_MaximumReleaseAuxiliary"),
	MINIMUM_RELEASE_MAIN("Minimum Release Main", "ReleaseRuleType_MinimumReleaseMain"),
	MINIMUM_RELEASE_AUXILIARY("Minimum Release Auxiliary", "ReleaseRuleType_MinimumReleaseAuxiliary"),
	SPECIFIED_RELEASE_MAIN("Specified Release Main", "ReleaseRuleType_SpecifiedReleaseMain"),
	SPECIFIED_RELEASE_AUXILIARY("Specified Release Auxiliary", "ReleaseRuleType_SpecifiedReleaseAuxiliary"),
	MAX_RATE_FLOW_CHANGE("Maximum Rate Of Change", "ReleaseRuleType_MaxRateFlowChange"),
	MAXIMUM_DOWNSTREAM_FLOW("Maximum Downstream Flow", "ReleaseRuleType_MaximumDownstreamFlow"),
	MINIMUM_DOWNSTREAM_FLOW("Minimum Downstream Flow", "ReleaseRuleType_MinimumDownstreamFlow"),
	SPECIFIED_DOWNSTREAM_FLOW("Specified Downstream Flow", "ReleaseRuleType_SpecifiedDownstreamFlow");

	private final String internalName;
	private final String displayKey;

	private ReleaseRuleType(String internalName, String displayKey)
	{
		this.internalName = internalName;
		this.displayKey = displayKey;
	}

	@Override
	public String toString()
	{
		return internalName;
	}

	/** The type with this internal or display name; UNDEFINED when none has it. */
	public static ReleaseRuleType forName(String name)
	{
		for (ReleaseRuleType type : values())
		{
			if (type.toString().equals(name) || type.getDisplayName().equals(name))
				return type;
		}
		return UNDEFINED;
	}

	public String getDisplayName()
	{
		return Messages.get(displayKey);
	}
}
