package hms.model.met.radiation;

import hms.Messages;

/**
 * The radiation method of a met model. UNDEFINED is never offered.
 * The names shown come from the message bundle under RadiationMethod_<constant>.
 */
public enum RadiationMethod
{
	UNDEFINED,
	NONE( "--None--" ),
	BRISTOW_CAMPBELL,
	HARGREAVES,
	FAO56,
	GAGE,
	GRIDDED,
	INTERPOLATED;

	/** The fixed text of a constant that is not looked up, or null. */
	private final String text;

	RadiationMethod()
	{
		this( null );
	}

	RadiationMethod( String text )
	{
		this.text = text;
	}

	public String getLabel()
	{
		return text != null ? text : Messages.getString( "RadiationMethod_" + name() );
	}

	public String getDisplayName()
	{
		return getLabel();
	}

	/** The constant whose label matches, ignoring case; UNDEFINED for any other text. */
	public static RadiationMethod fromLabel( String text )
	{
		for ( RadiationMethod value : values() )
		{
			if ( value.getLabel().equalsIgnoreCase( text ) )
			{
				return value;
			}
		}
		return UNDEFINED;
	}

	/** The constant whose display name matches, ignoring case; UNDEFINED for any other text. */
	public static RadiationMethod fromDisplayName( String text )
	{
		for ( RadiationMethod value : values() )
		{
			if ( value.getDisplayName().equalsIgnoreCase( text ) )
			{
				return value;
			}
		}
		return UNDEFINED;
	}
}
