package hms.model.basin.clark;

import hms.Messages;

/**
 * How a Clark transform gets its time of concentration and storage coefficient: specified values,
 * values that vary with the excess (variable), or the Maricopa County regression. The internal
 * name is what toString returns and what fromName matches (ignoring case); the label (display
 * name) comes from the message bundle. 002 calls this type transform.ClarkMethod.
 */
public enum ClarkMethodType
{
	SPECIFIED("Specified"),
	VARIABLE("Variable"),
	MARICOPA_COUNTY("Maricopa County");

	private final String internalName;

	ClarkMethodType( String internalName )
	{
		this.internalName = internalName;
	}

	@Override
	public String toString()
	{
		return internalName;
	}

	public String getDisplayName()
	{
		return Messages.getString( "ClarkMethodType_" + name() );
	}

	public String getLabel()
	{
		return getDisplayName();
	}

	/** The method whose internal name matches, ignoring case; SPECIFIED when none does. */
	public static ClarkMethodType fromName( String name )
	{
		for ( ClarkMethodType t : values() )
		{
			if ( t.internalName.equalsIgnoreCase( name ) )
			{
				return t;
			}
		}
		return SPECIFIED;
	}

	/** The method whose display name matches; SPECIFIED when none does. */
	public static ClarkMethodType fromDisplayName( String displayName )
	{
		for ( ClarkMethodType t : values() )
		{
			if ( t.getDisplayName().equals( displayName ) )
			{
				return t;
			}
		}
		return SPECIFIED;
	}

	public static ClarkMethodType fromLabel( String label )
	{
		return fromDisplayName( label );
	}
}
