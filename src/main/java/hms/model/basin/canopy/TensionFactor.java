package hms.model.basin.canopy;

import hms.Messages;

/**
 * How plant uptake from the soil is limited by soil tension: none, simple, or the default
 * tension reduction factor. NONE reads --None--. 001 also calls this type general.TensionFactor.
 * The names shown come from the message bundle under TensionFactor_<constant>.
 */
public enum TensionFactor
{
	NONE( "--None--" ),
	SIMPLE,
	DEFAULT_TENSION_FACTOR;

	/** The fixed text of a constant that is not looked up, or null. */
	private final String text;

	TensionFactor()
	{
		this( null );
	}

	TensionFactor( String text )
	{
		this.text = text;
	}

	public String getLabel()
	{
		return text != null ? text : Messages.getString( "TensionFactor_" + name() );
	}

	public String getDisplayName()
	{
		return getLabel();
	}

	/** The constant whose label matches, ignoring case; NONE for any other text. */
	public static TensionFactor fromLabel( String text )
	{
		for ( TensionFactor value : values() )
		{
			if ( value.getLabel().equalsIgnoreCase( text ) )
			{
				return value;
			}
		}
		return NONE;
	}

	/** The constant whose display name matches, ignoring case; NONE for any other text. */
	public static TensionFactor fromDisplayName( String text )
	{
		for ( TensionFactor value : values() )
		{
			if ( value.getDisplayName().equalsIgnoreCase( text ) )
			{
				return value;
			}
		}
		return NONE;
	}
}
