package hms.model.basin.mesh;

import hms.Messages;

/**
 * How the Clark transform spreads the excess over its time of concentration (001
 * clark.TimeAreaMethod, 002 transform.TimeAreaMethod): the default time-area curve of the method,
 * or a percentage curve named in the paired data (PAIRED_DATA). fromName matches the internal name
 * ignoring case and gives DEFAULT for anything else.
 */
public enum DiscretizationType
{
	DEFAULT( "Default" ),
	PAIRED_DATA( "User-Specified" );

	private final String internalName;

	DiscretizationType( String internalName )
	{
		this.internalName = internalName;
	}

	public static DiscretizationType fromName( String name )
	{
		for ( DiscretizationType t : values() )
		{
			if ( t.internalName.equalsIgnoreCase( name == null ? "" : name.trim() ) || t.name().equalsIgnoreCase( name ) )
				return t;
		}
		return DEFAULT;
	}

	public static DiscretizationType fromLabel( String label )
	{
		for ( DiscretizationType t : values() )
		{
			if ( t.getLabel().equals( label ) )
				return t;
		}
		return fromName( label );
	}

	public String getLabel()
	{
		return Messages.getString( "DiscretizationType_" + name() );
	}

	@Override
	public String toString()
	{
		return internalName;
	}
}
