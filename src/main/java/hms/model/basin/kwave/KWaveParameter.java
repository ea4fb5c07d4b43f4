package hms.model.basin.kwave;

import hms.Messages;
import hms.model.MethodCategory;
import hms.model.NamedElement;
import hms.model.basin.RouteMethod;

/**
 * The parameters of a routing channel, keyed in the reach's block of the basin file by their
 * internal names ("Length: 1200"); fromName also takes the constant's name, blanks, underscores
 * and case ignored. The left and right Manning's n belong to sectioned channels only.
 */
public enum KWaveParameter implements NamedElement
{
	LENGTH( "Length" ),
	ENERGY_SLOPE( "Slope" ),
	WIDTH( "Width" ),
	SIDE_SLOPE( "Side Slope" ),
	MANNINGS_N( "Mannings n" ),
	NUMBER_STEPS( "Subreaches" ),
	LEFT_MANNINGS_N( "Left Overbank Mannings n" ),
	RIGHT_MANNINGS_N( "Right Overbank Mannings n" ),
	UNSPECIFIED( "Unspecified" );

	private final String internalName;
	/** The route method whose units the parameter is shown in. */
	private RouteMethod units;

	KWaveParameter( String internalName )
	{
		this.internalName = internalName;
	}

	/** The parameter with that name; UNSPECIFIED for a name that is none of them. */
	public static KWaveParameter fromName( String name )
	{
		if ( name != null )
		{
			String wanted = simplify( name );
			for ( KWaveParameter parameter : values() )
			{
				if ( simplify( parameter.internalName ).equals( wanted ) || simplify( parameter.name() ).equals( wanted ) )
				{
					return parameter;
				}
			}
		}
		return UNSPECIFIED;
	}

	private static String simplify( String name )
	{
		return name.replace( " ", "" ).replace( "_", "" ).replace( "'", "" ).toLowerCase();
	}

	public void setUnits( RouteMethod units )
	{
		this.units = units;
	}

	public RouteMethod getUnits()
	{
		return units;
	}

	@Override
	public String getInternalName()
	{
		return internalName;
	}

	@Override
	public int getIndex()
	{
		return ordinal();
	}

	@Override
	public String getDisplayName( boolean isPadded )
	{
		return Messages.getString( "KWaveParameter_" + name() );
	}

	@Override
	public MethodCategory getCategory()
	{
		return MethodCategory.CHANNEL_ROUTE;
	}

	@Override
	public String toString()
	{
		return internalName;
	}
}
