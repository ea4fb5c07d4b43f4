package hms.model.basin.parameter;

import hms.Messages;

/**
 * How an element parameter is given: --None--, a single value or a grid.
 * The names shown come from the message bundle under ParameterMethod_<constant>.
 */
public enum ParameterMethod
{
	NONE( "--None--" ),
	SPECIFIED_VALUE,
	GRIDDED;

	/** The fixed text of a constant that is not looked up, or null. */
	private final String text;

	ParameterMethod()
	{
		this( null );
	}

	ParameterMethod( String text )
	{
		this.text = text;
	}

	public String getDisplayName()
	{
		return text != null ? text : Messages.getString( "ParameterMethod_" + name() );
	}

	/** The constant whose display name matches, ignoring case; NONE for any other text. */
	public static ParameterMethod fromDisplayName( String text )
	{
		for ( ParameterMethod value : values() )
		{
			if ( value.getDisplayName().equalsIgnoreCase( text ) )
			{
				return value;
			}
		}
		return NONE;
	}
}
