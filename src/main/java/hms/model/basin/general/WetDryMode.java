package hms.model.basin.general;

import hms.Messages;

/**
 * When canopy evapotranspiration runs alongside soil evapotranspiration: only while the canopy
 * is wet, or both wet and dry.
 * The names shown come from the message bundle under WetDryMode_<constant>.
 */
public enum WetDryMode
{
	WET_ONLY,
	WET_AND_DRY;

	public String getLabel()
	{
		return Messages.getString( "WetDryMode_" + name() );
	}

	public String getDisplayName()
	{
		return getLabel();
	}

	/** The constant whose label matches, ignoring case; WET_ONLY for any other text. */
	public static WetDryMode fromLabel( String text )
	{
		for ( WetDryMode value : values() )
		{
			if ( value.getLabel().equalsIgnoreCase( text ) )
			{
				return value;
			}
		}
		return WET_ONLY;
	}
}
