package hms.model.met.radiation;

import hms.Messages;

/**
 * The kinds of radiation: shortwave, longwave and net. UNDEFINED is never offered.
 * The names shown come from the message bundle under RadiationType_<constant>.
 */
public enum RadiationType
{
	UNDEFINED,
	SHORTWAVE,
	LONGWAVE,
	NET;

	public String getLabel()
	{
		return Messages.getString( "RadiationType_" + name() );
	}

	public String getDisplayName()
	{
		return getLabel();
	}

	/** The constant whose label matches, ignoring case; UNDEFINED for any other text. */
	public static RadiationType fromLabel( String text )
	{
		for ( RadiationType value : values() )
		{
			if ( value.getLabel().equalsIgnoreCase( text ) )
			{
				return value;
			}
		}
		return UNDEFINED;
	}

	/** The constant whose display name matches, ignoring case; UNDEFINED for any other text. */
	public static RadiationType fromDisplayName( String text )
	{
		for ( RadiationType value : values() )
		{
			if ( value.getDisplayName().equalsIgnoreCase( text ) )
			{
				return value;
			}
		}
		return UNDEFINED;
	}
}
