package hms.model.basin.condition;

import hms.Messages;

/**
 * When canopy evapotranspiration runs alongside soil evapotranspiration: only while the canopy
 * is wet, or both wet and dry (003's choice; 001 has general.WetDryMode).
 * The names shown come from the message bundle under WetDryType_<constant>.
 */
public enum WetDryType
{
	WET_ONLY,
	WET_AND_DRY;

	public String getDisplayName()
	{
		return Messages.getString( "WetDryType_" + name() );
	}

	/** The constant whose display name matches, ignoring case; WET_ONLY for any other text. */
	public static WetDryType fromDisplayName( String text )
	{
		for ( WetDryType value : values() )
		{
			if ( value.getDisplayName().equalsIgnoreCase( text ) )
			{
				return value;
			}
		}
		return WET_ONLY;
	}
}
