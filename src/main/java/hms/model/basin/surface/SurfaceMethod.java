package hms.model.basin.surface;

import hms.Messages;
import hms.model.ComponentType;
import hms.model.MethodCategory;
import hms.model.ModelCategory;
import hms.model.Parameter2;

import java.util.List;

/**
 * The surface methods a subbasin can use, each with an internal name that toString returns and
 * that fromName matches (ignoring case). 001 calls this type ClimateKind, 003 SurfaceType.
 */
public enum SurfaceMethod implements ModelCategory, ComponentType {
	DYNAMIC("Dynamic"),
	GRIDDED_DYNAMIC("Gridded Dynamic"),
	GRIDDED_SIMPLE("Gridded Simple"),
	SIMPLE("Simple"),
	NONE("None"),
	UNSPECIFIED("Unspecified");

	private final String internalName;

	SurfaceMethod( String internalName )
	{
		this.internalName = internalName;
	}

	@Override
	public String toString()
	{
		return internalName;
	}

	/** The method whose internal name matches, ignoring case; UNSPECIFIED when none does. */
	public static SurfaceMethod fromName( String name )
	{
		return ModelCategory.fromName( SurfaceMethod.class, name, UNSPECIFIED );
	}

	/** The methods whose internal names the list holds, in its order; names matching none are left out. */
	public static List<SurfaceMethod> fromList( List<String> names )
	{
		return ModelCategory.fromList( SurfaceMethod.class, names );
	}

	/** The name shown for the method. */
	public static String labelOf( SurfaceMethod method )
	{
		return method.getDisplayName();
	}

	public String getLabel()
	{
		return getDisplayName();
	}

	@Override
	public String getName()
	{
		return getDisplayName();
	}

	@Override
	public String getDisplayName()
	{
		return Messages.getString( "SurfaceMethod_" + name() );
	}

	@Override
	public MethodCategory getCategory()
	{
		return MethodCategory.SURFACE;
	}

	/**
	 * The named calibration parameter of the given method; no SurfaceMethod method names calibration
	 * parameters, so every name is refused.
	 */
	public static Parameter2<?> createParameter( SurfaceMethod method, String name, int row )
	{
		throw new IllegalArgumentException( name + " is not a valid " + method + " parameter" );
	}
}
