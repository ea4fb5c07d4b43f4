package hms.model.met.radiation;

import hms.Messages;

/**
 * The units radiation is given in. UNDEFINED is never offered.
 * The names shown come from the message bundle under RadiationUnit_<constant>.
 */
public enum RadiationUnit
{
	UNDEFINED,
	WATTS_PER_SQUARE_METER,
	LANGLEYS_PER_DAY;

	public String getLabel()
	{
		return Messages.getString( "RadiationUnit_" + name() );
	}

	/** The constant whose label matches, ignoring case; UNDEFINED for any other text. */
	public static RadiationUnit fromLabel( String text )
	{
		for ( RadiationUnit value : values() )
		{
			if ( value.getLabel().equalsIgnoreCase( text ) )
			{
				return value;
			}
		}
		return UNDEFINED;
	}
}
