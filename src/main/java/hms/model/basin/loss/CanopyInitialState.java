package hms.model.basin.loss;

import hms.model.basin.greenampt.InitialVariable;

/**
 * The variable a Green and Ampt loss starts from: the soil's initial water content (with its
 * saturated content), or its initial moisture deficit. Each is one of the loss's initial
 * variables (InitialVariable), whose internal name the basin file holds.
 */
public enum CanopyInitialState
{
	WATER_CONTENT( InitialVariable.WATER_CONTENT ),
	MOISTURE_DEFICIT( InitialVariable.MOISTURE_DEFICIT );

	private final InitialVariable variable;

	CanopyInitialState( InitialVariable variable )
	{
		this.variable = variable;
	}

	public InitialVariable getVariable()
	{
		return variable;
	}

	/** The state of an initial variable; null for an unspecified one. */
	public static CanopyInitialState of( InitialVariable variable )
	{
		for ( CanopyInitialState state : values() )
		{
			if ( state.variable == variable )
				return state;
		}
		return null;
	}
}
