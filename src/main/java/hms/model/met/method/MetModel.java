package hms.model.met.method;

import hms.Messages;

/**
 * The kinds of met model component a chooser offers; UNKNOWN is never offered.
 * The names shown come from the message bundle under MetModel_<constant>.
 */
public enum MetModel
{
	UNKNOWN,
	PRECIPITATION,
	TEMPERATURE,
	SHORTWAVE_RADIATION,
	LONGWAVE_RADIATION,
	WIND_SPEED,
	PRESSURE,
	DEW_POINT,
	SNOWMELT,
	EVAPOTRANSPIRATION;

	public String getDisplayName()
	{
		return Messages.getString( "MetModel_" + name() );
	}

	/** The constant whose display name matches, ignoring case; UNKNOWN for any other text. */
	public static MetModel fromDisplayName( String text )
	{
		for ( MetModel value : values() )
		{
			if ( value.getDisplayName().equalsIgnoreCase( text ) )
			{
				return value;
			}
		}
		return UNKNOWN;
	}
}
