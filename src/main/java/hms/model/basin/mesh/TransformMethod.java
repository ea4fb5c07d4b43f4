package hms.model.basin.mesh;

import hms.Messages;
import hms.model.ComponentType;
import hms.model.MethodCategory;
import hms.model.ModelCategory;
import hms.model.Parameter2;
import hms.model.basin.clark.ClarkTransform;

import java.util.List;

/**
 * The transform methods a subbasin can use to turn excess precipitation into direct runoff, each
 * with an internal name that toString returns and that fromName matches (ignoring case).
 * TWO_D_DIFFUSION_WAVE routes the excess over a 2-D mesh. 003 calls this type RoutingMethod, 001
 * clark.ModelType.
 */
public enum TransformMethod implements ModelCategory, ComponentType {
	CLARK("Clark"),
	MOD_CLARK("ModClark"),
	SCS_TRANSFORM("SCS"),
	SNYDER("Snyder"),
	S_GRAPH_TRANSFORM("User-Specified S-Graph"),
	TABULAR_TRANSFORM("User-Specified Unit Hydrograph"),
	KINEMATIC_WAVE("Kinematic Wave"),
	TWO_D_DIFFUSION_WAVE("2D Diffusion Wave"),
	TRANSFORM_NONE("None"),
	UNSPECIFIED_TRANSFORM("Unspecified");

	private final String internalName;

	TransformMethod( String internalName )
	{
		this.internalName = internalName;
	}

	@Override
	public String toString()
	{
		return internalName;
	}

	/** The method whose internal name matches, ignoring case; UNSPECIFIED_TRANSFORM when none does. */
	public static TransformMethod fromName( String name )
	{
		return ModelCategory.fromName( TransformMethod.class, name, UNSPECIFIED_TRANSFORM );
	}

	/** The methods whose internal names the list holds, in its order; names matching none are left out. */
	public static List<TransformMethod> fromList( List<String> names )
	{
		return ModelCategory.fromList( TransformMethod.class, names );
	}

	/** The name shown for the method (see getDisplayName). */
	public String getLabel()
	{
		return getDisplayName();
	}

	@Override
	public String getDisplayName()
	{
		return Messages.getString( "TransformMethod_" + name() );
	}

	@Override
	public MethodCategory getCategory()
	{
		return MethodCategory.TRANSFORM;
	}

	/** A copy of the named parameter of the given method, sized or indexed by row. */
	public static Parameter2<?> createParameter( TransformMethod method, String name, int row )
	{
		switch ( method )
		{
			case CLARK:
				return ClarkTransform.createParameter( name, row );
			default:
				throw new IllegalArgumentException( name + " is not a valid " + method + " parameter" );
		}
	}
}
