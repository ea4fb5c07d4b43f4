package hms.model.basin.canopy;

import hms.Messages;

/**
 * How a canopy's initial storage is given: as a percent of the maximum storage or as a depth
 * (the canopy editor shows the depth row for DEPTH and the storage row otherwise). UNDEFINED reads
 * --None--. 001 also calls this type general.BasinMethod and snow.BasinMethod.
 * The names shown come from the message bundle under BasinMethod_<constant>.
 */
public enum BasinMethod
{
	UNDEFINED( "--None--" ),
	PERCENT,
	DEPTH;

	/** The fixed text of a constant that is not looked up, or null. */
	private final String text;

	BasinMethod()
	{
		this( null );
	}

	BasinMethod( String text )
	{
		this.text = text;
	}

	public String getLabel()
	{
		return text != null ? text : Messages.getString( "BasinMethod_" + name() );
	}

	public String getDisplayName()
	{
		return getLabel();
	}

	/** The name the method choosers list it under (its label). */
	public String getName()
	{
		return getLabel();
	}

	/** The constant whose label matches, ignoring case; UNDEFINED for any other text. */
	public static BasinMethod fromLabel( String text )
	{
		for ( BasinMethod value : values() )
		{
			if ( value.getLabel().equalsIgnoreCase( text ) )
			{
				return value;
			}
		}
		return UNDEFINED;
	}

	/** The constant whose display name matches, ignoring case; UNDEFINED for any other text. */
	public static BasinMethod fromDisplayName( String text )
	{
		for ( BasinMethod value : values() )
		{
			if ( value.getDisplayName().equalsIgnoreCase( text ) )
			{
				return value;
			}
		}
		return UNDEFINED;
	}
}
