package hms.model.basin.mesh;

import hms.Messages;
import hms.model.MethodCategory;
import hms.model.NamedElement;

/**
 * The parameters of the Clark transform (001 clark.ParameterType, 002 transform.ClarkParameter):
 * time of concentration and storage coefficient with their scale factors, and the inputs of the
 * variable and Maricopa County methods. Each has the name its basin file record carries, which
 * forName matches ignoring case; a name matching none gives NONE.
 */
public enum MeshParameter implements NamedElement
{
	TC( "Time of Concentration" ),
	R( "Storage Coefficient" ),
	TC_SF( "Time of Concentration Scale Factor" ),
	R_SF( "Storage Coefficient Scale Factor" ),
	FLOW_PATH_LENGTH( "Flow Path Length" ),
	FLOW_PATH_SLOPE( "Flow Path Slope" ),
	RESISTANCE_COEFFICIENT( "Resistance Coefficient" ),
	INDEX_EXCESS( "Index Excess" ),
	NONE( "" );

	private final String internalName;

	MeshParameter( String internalName )
	{
		this.internalName = internalName;
	}

	public static MeshParameter forName( String name )
	{
		// a basin file's keywords come without their spaces ("TimeofConcentration")
		String key = name == null ? "" : name.replace( " ", "" );
		for ( MeshParameter p : values() )
		{
			if ( p != NONE && p.internalName.replace( " ", "" ).equalsIgnoreCase( key ) )
				return p;
		}
		return NONE;
	}

	@Override
	public String getInternalName()
	{
		return internalName;
	}

	@Override
	public String toString()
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
		return Messages.getString( "MeshParameter_" + name() );
	}

	public String getLabel()
	{
		return getDisplayName( false );
	}

	public String getLabel( boolean isPadded )
	{
		return getDisplayName( isPadded );
	}

	@Override
	public MethodCategory getCategory()
	{
		return MethodCategory.TRANSFORM;
	}
}
