package hms.model.basin.condition;

import hms.Messages;

/**
 * How the initial condition of an element is given: --None--, as a storage or as an outflow.
 * The names shown come from the message bundle under ConditionMethod_<constant>.
 */
public enum ConditionMethod
{
	NONE( "--None--" ),
	INITIAL_STORAGE,
	INITIAL_OUTFLOW;

	/** The fixed text of a constant that is not looked up, or null. */
	private final String text;

	ConditionMethod()
	{
		this( null );
	}

	ConditionMethod( String text )
	{
		this.text = text;
	}

	public String getDisplayName()
	{
		return text != null ? text : Messages.getString( "ConditionMethod_" + name() );
	}

	/** The constant whose display name matches, ignoring case; NONE for any other text. */
	public static ConditionMethod fromDisplayName( String text )
	{
		for ( ConditionMethod value : values() )
		{
			if ( value.getDisplayName().equalsIgnoreCase( text ) )
			{
				return value;
			}
		}
		return NONE;
	}
}
