package hms.model.met.radiation;

import hms.Messages;

/**
 * The radiation models of a met model: shortwave and longwave. UNDEFINED is never offered.
 * The names shown come from the message bundle under RadiationModel_<constant>.
 */
public enum RadiationModel
{
	UNDEFINED,
	SHORTWAVE,
	LONGWAVE;

	public String getLabel()
	{
		return Messages.getString( "RadiationModel_" + name() );
	}

	public String getDisplayName()
	{
		return getLabel();
	}

	/** The constant whose label matches, ignoring case; UNDEFINED for any other text. */
	public static RadiationModel fromLabel( String text )
	{
		for ( RadiationModel value : values() )
		{
			if ( value.getLabel().equalsIgnoreCase( text ) )
			{
				return value;
			}
		}
		return UNDEFINED;
	}

	/** The constant whose display name matches, ignoring case; UNDEFINED for any other text. */
	public static RadiationModel fromDisplayName( String text )
	{
		for ( RadiationModel value : values() )
		{
			if ( value.getDisplayName().equalsIgnoreCase( text ) )
			{
				return value;
			}
		}
		return UNDEFINED;
	}
}
