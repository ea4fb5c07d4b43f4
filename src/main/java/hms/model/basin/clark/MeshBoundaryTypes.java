package hms.model.basin.clark;

import hec.surface.MeshBoundaryType;
import hms.Messages;

import java.util.Arrays;

/**
 * The names the boundary-type chooser shows for the kinds of boundary condition of a 2-D flow
 * area, from the message bundle under MeshBoundaryType_<constant>. UNDEFINED is never offered.
 */
public final class MeshBoundaryTypes
{
	private MeshBoundaryTypes()
	{
	}

	public static String getDisplayName( MeshBoundaryType type )
	{
		return Messages.getString( "MeshBoundaryType_" + type.name() );
	}

	/** The display names of every type except UNDEFINED, in declaration order. */
	public static String[] getDisplayNames()
	{
		return Arrays.stream( MeshBoundaryType.values() )
				.filter( type -> type != MeshBoundaryType.UNDEFINED )
				.map( MeshBoundaryTypes::getDisplayName )
				.toArray( String[]::new );
	}

	/** The type shown under that name, ignoring case; UNDEFINED for any other name. */
	public static MeshBoundaryType fromDisplayName( String name )
	{
		for ( MeshBoundaryType type : MeshBoundaryType.values() )
		{
			if ( getDisplayName( type ).equalsIgnoreCase( name ) )
			{
				return type;
			}
		}
		return MeshBoundaryType.UNDEFINED;
	}
}
