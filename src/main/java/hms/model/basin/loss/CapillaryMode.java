package hms.model.basin.loss;

import hms.Messages;

/**
 * How a Green and Ampt loss gives the capillarity of the soil: by the wetting front suction, or
 * by the soil sorptivity. The key is the message key of the name shown.
 */
public enum CapillaryMode
{
	SUCTION( "LAM_GreenAmptCapillarityMethod_Suction" ),
	SORPTIVITY( "LAM_GreenAmptCapillarityMethod_Sorptivity" );

	private final String key;

	CapillaryMode( String key )
	{
		this.key = key;
	}

	public String getKey()
	{
		return key;
	}

	@Override
	public String toString()
	{
		return Messages.getString( key );
	}

	/** The mode of the name (constant name or key), ignoring case; SUCTION for any other text. */
	public static CapillaryMode fromName( String name )
	{
		for ( CapillaryMode mode : values() )
		{
			if ( mode.name().equalsIgnoreCase( name ) || mode.key.equalsIgnoreCase( name ) )
				return mode;
		}
		return SUCTION;
	}
}
