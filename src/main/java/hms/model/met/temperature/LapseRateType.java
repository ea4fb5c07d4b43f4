package hms.model.met.temperature;

import hms.Messages;

/**
 * The temperature lapse rate of a met model: constant or varying by month. UNDEFINED_LAPSE_RATE
 * is never offered.
 * The names shown come from the message bundle under LapseRateType_<constant>.
 */
public enum LapseRateType
{
	UNDEFINED_LAPSE_RATE,
	CONSTANT,
	MONTHLY;

	public String getDisplayName()
	{
		return Messages.getString( "LapseRateType_" + name() );
	}

	/** The constant whose display name matches, ignoring case; UNDEFINED_LAPSE_RATE for any other text. */
	public static LapseRateType fromDisplayName( String text )
	{
		for ( LapseRateType value : values() )
		{
			if ( value.getDisplayName().equalsIgnoreCase( text ) )
			{
				return value;
			}
		}
		return UNDEFINED_LAPSE_RATE;
	}
}
