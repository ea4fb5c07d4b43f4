package hms.model.met.method;

import hms.Messages;

/**
 * Whether a met model component is computed: none or specified. UNDEFINED is never offered;
 * the internal string is the display name.
 * The names shown come from the message bundle under MetOption_<constant>.
 */
public enum MetOption
{
	UNDEFINED,
	NONE( "--None--" ),
	SPECIFIED;

	/** The fixed text of a constant that is not looked up, or null. */
	private final String text;

	MetOption()
	{
		this( null );
	}

	MetOption( String text )
	{
		this.text = text;
	}

	public String getDisplayName()
	{
		return text != null ? text : Messages.getString( "MetOption_" + name() );
	}

	/** The constant whose display name matches, ignoring case; UNDEFINED for any other text. */
	public static MetOption fromInternalString( String text )
	{
		for ( MetOption value : values() )
		{
			if ( value.getDisplayName().equalsIgnoreCase( text ) )
			{
				return value;
			}
		}
		return UNDEFINED;
	}
}
