package hms.model.basin.greenampt;

import hms.Messages;
import hms.model.ComponentType;
import hms.model.MethodCategory;
import hms.model.ModelCategory;
import hms.model.Parameter2;

import java.util.List;

/**
 * The loss-rate methods a subbasin can use, each with an internal name that toString returns and
 * that fromName matches (ignoring case). 002 calls this type LossRateMethod, 003 LossMethod.
 * createParameter asks the method's own class for a copy of one of its parameters.
 */
public enum LossMethodType implements ModelCategory, ComponentType {
	DEFICIT_CONSTANT("Deficit Constant"),
	EXPONENTIAL("Exponential"),
	GREEN_AMPT("Green and Ampt"),
	GRIDDED_DEFICIT_CONSTANT("Gridded Deficit Constant"),
	GRIDDED_GREEN_AMPT("Gridded Green and Ampt"),
	GRIDDED_SCS_LOSS("Gridded SCS"),
	GRIDDED_SOIL_MOISTURE_ACCOUNT("Gridded Soil Moisture Accounting"),
	INITIAL_CONSTANT("Initial+Constant"),
	LAYERED_GREEN_AMPT("Layered Green and Ampt"),
	LINEAR_DEFICIT_CONSTANT("Linear Deficit Constant"),
	SCS_LOSS("SCS"),
	SMITH_PARLANGE("Smith Parlange"),
	SOIL_MOISTURE_ACCOUNT("Soil Moisture Accounting"),
	LOSS_RATE_NONE("None"),
	UNSPECIFIED_LOSS_RATE("Unspecified");

	/** 003's name for LOSS_RATE_NONE. */
	public static final LossMethodType NONE = LOSS_RATE_NONE;

	private final String internalName;

	LossMethodType( String internalName )
	{
		this.internalName = internalName;
	}

	@Override
	public String toString()
	{
		return internalName;
	}

	/** The method whose internal name matches, ignoring case; UNSPECIFIED_LOSS_RATE when none does. */
	public static LossMethodType fromName( String name )
	{
		return ModelCategory.fromName( LossMethodType.class, name, UNSPECIFIED_LOSS_RATE );
	}

	/** The methods whose internal names the list holds, in its order; names matching none are left out. */
	public static List<LossMethodType> fromList( List<String> names )
	{
		return ModelCategory.fromList( LossMethodType.class, names );
	}

	/** The name shown for the method (see getDisplayName). */
	public String getLabel()
	{
		return getDisplayName();
	}

	@Override
	public String getDisplayName()
	{
		return Messages.getString( "LossMethodType_" + name() );
	}

	@Override
	public MethodCategory getCategory()
	{
		return MethodCategory.LOSS_RATE;
	}

	/** A copy of the named parameter of the given method, sized or indexed by row. */
	public static Parameter2<?> createParameter( LossMethodType method, String name, int row )
	{
		switch ( method )
		{
			case GRIDDED_SCS_LOSS:
				return GriddedScsLoss.createParameterByName( name, row );
			default:
				throw new IllegalArgumentException( name + " is not a valid " + method + " parameter" );
		}
	}
}
