package hms.model.basin.snow;

import hms.Messages;

/**
 * Whether a snow method option is used: --None-- or specified.
 * The names shown come from the message bundle under SelectedOption_<constant>.
 */
public enum SelectedOption
{
	NONE( "--None--" ),
	SPECIFIED;

	/** The fixed text of a constant that is not looked up, or null. */
	private final String text;

	SelectedOption()
	{
		this( null );
	}

	SelectedOption( String text )
	{
		this.text = text;
	}

	public String getDisplayName()
	{
		return text != null ? text : Messages.getString( "SelectedOption_" + name() );
	}

	/** The constant whose display name matches, ignoring case; NONE for any other text. */
	public static SelectedOption fromDisplayName( String text )
	{
		for ( SelectedOption value : values() )
		{
			if ( value.getDisplayName().equalsIgnoreCase( text ) )
			{
				return value;
			}
		}
		return NONE;
	}
}
