package hms.model.basin;

/**
 * The kind of a calibration variable of a computation point: one that calibrates a parameter of
 * a single named element, or one that calibrates a method parameter. The name is what the basin
 * file writes after "Calibration Variable:".
 */
public enum VariableType
{
	ELEMENT,
	METHOD;

	/** The type written under the given name, ignoring case; null for any other text. */
	public static VariableType fromName( String name )
	{
		for ( VariableType type : values() )
		{
			if ( type.name().equalsIgnoreCase( name == null ? null : name.trim() ) )
				return type;
		}
		return null;
	}
}
