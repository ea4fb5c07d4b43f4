package hms.model.basin;

import hms.model.ComponentType;
import hms.model.MethodCategory;
import hms.model.ModelCategory;
import hms.model.Parameter2;

import java.util.ArrayList;
import java.util.List;

/**
 * The routing method of a reach: the name a basin file writes after "Route:" (toString) and the
 * constant a reach builds its route from. MUSK_CUNGE_STD and MUSK_CUNGE_8PT are the standard and
 * eight-point forms of Muskingum-Cunge. 003 calls this type LagMethod.
 */
public enum RouteMethod implements ModelCategory, ComponentType
{
	LAG( "Lag" ),
	LAG_AND_K( "Lag and K" ),
	MUSKINGUM( "Muskingum" ),
	MUSKINGUM_CUNGE( "Muskingum Cunge" ),
	MUSK_CUNGE_STD( "Muskingum Cunge Standard" ),
	MUSK_CUNGE_8PT( "Muskingum Cunge 8-point" ),
	KINEMATIC_WAVE_ROUTE( "Kinematic Wave" ),
	MODIFIED_PULS( "Modified Puls" ),
	STRADDLE_STAGGER( "Straddle Stagger" ),
	NORMAL_DEPTH( "Normal Depth" ),
	SECTIONED_CONTINUITY( "Sectioned Continuity" ),
	ROUTE_NONE( "None" ),
	UNSPECIFIED_ROUTE( "Unspecified" );

	private final String name;

	RouteMethod( String name )
	{
		this.name = name;
	}

	/** The basin-file name of the method. */
	public String getName()
	{
		return name;
	}

	@Override
	public String getDisplayName()
	{
		return name;
	}

	/** Routing methods belong to the channel route category. */
	@Override
	public MethodCategory getCategory()
	{
		return MethodCategory.CHANNEL_ROUTE;
	}

	/** The label menus show for the method; fromName reads it back. */
	public String getLabel()
	{
		return name;
	}

	@Override
	public String toString()
	{
		return name;
	}

	/**
	 * The method with that basin-file name or constant name, ignoring case; null for a name that
	 * is no routing method.
	 */
	public static RouteMethod fromName( String name )
	{
		if ( name == null )
			return null;
		String s = name.trim();
		for ( RouteMethod m : values() )
		{
			if ( m.name.equalsIgnoreCase( s ) || m.name().equalsIgnoreCase( s ) )
				return m;
		}
		return null;
	}

	/** The methods named in the list, in its order; names that are no method are skipped. */
	public static List<RouteMethod> fromList( List<String> names )
	{
		List<RouteMethod> list = new ArrayList<>();
		if ( names == null )
			return list;
		for ( String n : names )
		{
			RouteMethod m = fromName( n );
			if ( m != null )
				list.add( m );
		}
		return list;
	}

	/**
	 * The named calibration parameter of the given method; no RouteMethod method names calibration
	 * parameters, so every name is refused.
	 */
	public static Parameter2<?> createParameter( RouteMethod method, String name, int row )
	{
		throw new IllegalArgumentException( name + " is not a valid " + method + " parameter" );
	}
}
