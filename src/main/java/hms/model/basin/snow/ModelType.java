package hms.model.basin.snow;

import hms.Messages;
import hms.model.ComponentType;
import hms.model.MethodCategory;
import hms.model.Parameter2;

/**
 * The snowmelt method of a basin model: none (--None--) or one of the temperature-index, energy
 * budget and hybrid methods. The internal name is the constant's name.
 * The names shown come from the message bundle under ModelType_<constant>.
 */
public enum ModelType implements ComponentType
{
	UNDEFINED,
	NONE( "--None--" ),
	TEMPERATURE_INDEX,
	GRIDDED_TEMPERATURE_INDEX,
	ENERGY_BUDGET,
	GRIDDED_ENERGY_BUDGET,
	GRIDDED_HYBRID;

	/** The fixed text of a constant that is not looked up, or null. */
	private final String text;

	ModelType()
	{
		this( null );
	}

	ModelType( String text )
	{
		this.text = text;
	}

	public String getLabel()
	{
		return text != null ? text : Messages.getString( "ModelType_" + name() );
	}

	public String getDisplayName()
	{
		return getLabel();
	}

	/** The constant whose label matches, ignoring case; UNDEFINED for any other text. */
	public static ModelType fromLabel( String text )
	{
		for ( ModelType value : values() )
		{
			if ( value.getLabel().equalsIgnoreCase( text ) )
			{
				return value;
			}
		}
		return UNDEFINED;
	}

	/** The constant whose constant name matches, ignoring case; UNDEFINED for any other text. */
	public static ModelType fromName( String text )
	{
		for ( ModelType value : values() )
		{
			if ( value.name().equalsIgnoreCase( text ) )
			{
				return value;
			}
		}
		return UNDEFINED;
	}

	public MethodCategory getCategory()
	{
		return MethodCategory.SNOW;
	}

	/** A copy of the named parameter of the given method, sized or indexed by row. */
	public static Parameter2<?> createParameter( ModelType method, String name, int row )
	{
		switch ( method )
		{
			case TEMPERATURE_INDEX:
				return TemperatureIndexSnow.createParameter( name, row );
			case GRIDDED_TEMPERATURE_INDEX:
				return GriddedTemperatureIndexSnow.createParameter( name, row );
			default:
				throw new IllegalArgumentException( name + " is not a valid " + method + " parameter" );
		}
	}
}
