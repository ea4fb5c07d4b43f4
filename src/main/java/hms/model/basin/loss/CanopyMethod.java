package hms.model.basin.loss;

import hms.Messages;

/**
 * The initial condition the loss tabs offer (not a canopy method despite its name): the soil's
 * initial and saturated water content, or its initial moisture deficit. Each stands for a
 * CanopyInitialState of the loss; the names shown come from the message bundle under
 * CanopyMethod_<constant>.
 */
public enum CanopyMethod
{
	CONTENT( CanopyInitialState.WATER_CONTENT ),
	DEFICIT( CanopyInitialState.MOISTURE_DEFICIT );

	private final CanopyInitialState state;

	CanopyMethod( CanopyInitialState state )
	{
		this.state = state;
	}

	/** The loss's initial state this choice stands for. */
	public CanopyInitialState getInitialState()
	{
		return state;
	}

	/** The value the loss keeps for this choice (its initial state). */
	public CanopyInitialState getValue()
	{
		return state;
	}

	/** The key the combo selects the choice by. */
	public String getKey()
	{
		return name();
	}

	public String getName()
	{
		return name();
	}

	public String getDisplayName()
	{
		return Messages.getString( "CanopyMethod_" + name() );
	}

	@Override
	public String toString()
	{
		return getDisplayName();
	}

	/** The choice of an initial state; DEFICIT when none is set. */
	public static CanopyMethod fromInitialState( CanopyInitialState state )
	{
		return state == CanopyInitialState.WATER_CONTENT ? CONTENT : DEFICIT;
	}

	public static CanopyMethod of( CanopyInitialState state )
	{
		return fromInitialState( state );
	}
}
