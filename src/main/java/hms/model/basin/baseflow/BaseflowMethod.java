package hms.model.basin.baseflow;

import hms.Messages;
import hms.model.ComponentType;
import hms.model.MethodCategory;
import hms.model.ModelCategory;
import hms.model.Parameter2;

import java.util.List;

/**
 * The baseflow methods a subbasin can use, each with an internal name that toString returns and
 * that fromName matches (ignoring case). MESH_LINEAR_RESERVOIR_INTERFLOW is the linear reservoir
 * of a 2-D mesh subbasin; SMA_GROUNDWATER takes baseflow from soil-moisture accounting. 003 calls
 * this type BaseflowType.
 */
public enum BaseflowMethod implements ModelCategory, ComponentType {
	BOUNDED_RECESSION("Bounded Recession"),
	LINEAR_RESERVOIR("Linear Reservoir"),
	MESH_LINEAR_RESERVOIR_INTERFLOW("Mesh Linear Reservoir Interflow"),
	MONTHLY_CONSTANT("Constant Monthly"),
	NL_BOUSSINESQ("Nonlinear Boussinesq"),
	RECESSION("Recession"),
	SMA_GROUNDWATER("SMA Groundwater"),
	BASEFLOW_NONE("None"),
	UNSPECIFIED_BASEFLOW("Unspecified");

	private final String internalName;

	BaseflowMethod( String internalName )
	{
		this.internalName = internalName;
	}

	@Override
	public String toString()
	{
		return internalName;
	}

	/** The method whose internal name matches, ignoring case; UNSPECIFIED_BASEFLOW when none does. */
	public static BaseflowMethod fromName( String name )
	{
		return ModelCategory.fromName( BaseflowMethod.class, name, UNSPECIFIED_BASEFLOW );
	}

	/** The methods whose internal names the list holds, in its order; names matching none are left out. */
	public static List<BaseflowMethod> fromList( List<String> names )
	{
		return ModelCategory.fromList( BaseflowMethod.class, names );
	}

	/** The name shown for the method (see getDisplayName). */
	public String getLabel()
	{
		return getDisplayName();
	}

	@Override
	public String getDisplayName()
	{
		return Messages.getString( "BaseflowMethod_" + name() );
	}

	@Override
	public MethodCategory getCategory()
	{
		return MethodCategory.BASEFLOW;
	}

	/**
	 * The named calibration parameter of the given method; no BaseflowMethod method names calibration
	 * parameters, so every name is refused.
	 */
	public static Parameter2<?> createParameter( BaseflowMethod method, String name, int row )
	{
		throw new IllegalArgumentException( name + " is not a valid " + method + " parameter" );
	}
}
