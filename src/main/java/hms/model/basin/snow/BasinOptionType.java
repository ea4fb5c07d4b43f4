package hms.model.basin.snow;

import hms.Messages;

/**
 * Whether an optional snow input parameter is used. UNDEFINED is never offered.
 * The names shown come from the message bundle under BasinOptionType_<constant>.
 */
public enum BasinOptionType
{
	UNDEFINED,
	NO,
	YES;

	public String getDisplayName()
	{
		return Messages.getString( "BasinOptionType_" + name() );
	}

	/** The constant whose display name matches, ignoring case; UNDEFINED for any other text. */
	public static BasinOptionType fromDisplayName( String text )
	{
		for ( BasinOptionType value : values() )
		{
			if ( value.getDisplayName().equalsIgnoreCase( text ) )
			{
				return value;
			}
		}
		return UNDEFINED;
	}
}
