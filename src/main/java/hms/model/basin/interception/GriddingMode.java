package hms.model.basin.interception;

import hms.Messages;
import hms.model.ComponentType;
import hms.model.MethodCategory;
import hms.model.ModelCategory;
import hms.model.Parameter2;

import java.util.List;

/**
 * The canopy methods a subbasin can use, each with an internal name that toString returns and
 * that fromName matches (ignoring case). 001 calls this type canopy.CanopyComponent, 003
 * canopy.LossMethod and storage.LossMethod.
 */
public enum GriddingMode implements ModelCategory, ComponentType {
	DYNAMIC("Dynamic"),
	GRIDDED_SIMPLE("Gridded Simple"),
	SIMPLE("Simple"),
	NONE("None"),
	UNSPECIFIED("Unspecified");

	private final String internalName;

	GriddingMode( String internalName )
	{
		this.internalName = internalName;
	}

	@Override
	public String toString()
	{
		return internalName;
	}

	/** The method whose internal name matches, ignoring case; UNSPECIFIED when none does. */
	public static GriddingMode fromName( String name )
	{
		return ModelCategory.fromName( GriddingMode.class, name, UNSPECIFIED );
	}

	/** The methods whose internal names the list holds, in its order; names matching none are left out. */
	public static List<GriddingMode> fromList( List<String> names )
	{
		return ModelCategory.fromList( GriddingMode.class, names );
	}

	/** The name shown for the method (see getDisplayName). */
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
		return Messages.getString( "GriddingMode_" + name() );
	}

	@Override
	public MethodCategory getCategory()
	{
		return MethodCategory.CANOPY;
	}

	/**
	 * The named calibration parameter of the given method; no GriddingMode method names calibration
	 * parameters, so every name is refused.
	 */
	public static Parameter2<?> createParameter( GriddingMode method, String name, int row )
	{
		throw new IllegalArgumentException( name + " is not a valid " + method + " parameter" );
	}
}
