package hms.model.basin;

import hms.Messages;

/**
 * The snow method of a subbasin (003). UNDEFINED is never offered.
 * The names shown come from the message bundle under SnowMethod_<constant>.
 */
public enum SnowMethod
{
	UNDEFINED,
	NONE( "--None--" ),
	TEMPERATURE_INDEX,
	ENERGY_BUDGET;

	/** The fixed text of a constant that is not looked up, or null. */
	private final String text;

	SnowMethod()
	{
		this( null );
	}

	SnowMethod( String text )
	{
		this.text = text;
	}

	public String getDisplayName()
	{
		return text != null ? text : Messages.getString( "SnowMethod_" + name() );
	}

	/** The constant whose display name matches, ignoring case; UNDEFINED for any other text. */
	public static SnowMethod fromDisplayName( String text )
	{
		for ( SnowMethod value : values() )
		{
			if ( value.getDisplayName().equalsIgnoreCase( text ) )
			{
				return value;
			}
		}
		return UNDEFINED;
	}
}
