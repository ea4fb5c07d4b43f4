package hms.model.basin.snow;

import hms.Messages;

/**
 * The snow model choice of 003: none (listed first) or a snowmelt method; UNDEFINED is never
 * offered.
 * The names shown come from the message bundle under SnowModel_<constant>.
 */
public enum SnowModel
{
	UNDEFINED,
	NONE( "--None--" ),
	TEMPERATURE_INDEX,
	ENERGY_BUDGET;

	/** The fixed text of a constant that is not looked up, or null. */
	private final String text;

	SnowModel()
	{
		this( null );
	}

	SnowModel( String text )
	{
		this.text = text;
	}

	public String getDisplayName()
	{
		return text != null ? text : Messages.getString( "SnowModel_" + name() );
	}

	/** The constant whose display name matches, ignoring case; UNDEFINED for any other text. */
	public static SnowModel fromDisplayName( String text )
	{
		for ( SnowModel value : values() )
		{
			if ( value.getDisplayName().equalsIgnoreCase( text ) )
			{
				return value;
			}
		}
		return UNDEFINED;
	}
}
