package hms.model.met.radiation;

import hms.Messages;

/**
 * The radiation variables a met model can take: incoming shortwave, incoming longwave and net
 * radiation. UNDEFINED is never offered.
 * The names shown come from the message bundle under RadiationVariable_<constant>.
 */
public enum RadiationVariable
{
	UNDEFINED,
	INCOMING_SHORTWAVE,
	INCOMING_LONGWAVE,
	NET_RADIATION;

	public String getDisplayName()
	{
		return Messages.getString( "RadiationVariable_" + name() );
	}

	/** The constant whose display name matches, ignoring case; UNDEFINED for any other text. */
	public static RadiationVariable fromDisplayName( String text )
	{
		for ( RadiationVariable value : values() )
		{
			if ( value.getDisplayName().equalsIgnoreCase( text ) )
			{
				return value;
			}
		}
		return UNDEFINED;
	}
}
