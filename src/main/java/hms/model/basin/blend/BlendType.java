package hms.model.basin.blend;

import hms.model.ComponentType;
import hms.model.MethodCategory;
import hms.model.ModelCategory;
import hms.model.Parameter2;

/**
 * How an element's computed outflow is blended with its observed flow: not at all, a step from
 * observed to computed after the last observation, or a linear taper of the difference. An element
 * without a blend method reports NO_BLEND; UNSPECIFIED_BLEND is the kind no element has chosen.
 */
public enum BlendType implements ComponentType
{
	UNSPECIFIED_BLEND,
	NO_BLEND,
	STEP_BLEND,
	LINEAR_TAPER_BLEND;

	public String getDisplayName()
	{
		return name();
	}

	public MethodCategory getCategory()
	{
		return MethodCategory.BLENDING;
	}

	/** The blend type of the given name, ignoring case; UNSPECIFIED_BLEND for any other text. */
	public static BlendType fromName( String name )
	{
		return ModelCategory.fromName( BlendType.class, name, UNSPECIFIED_BLEND );
	}
	/**
	 * The named calibration parameter of the given method; no BlendType method names calibration
	 * parameters, so every name is refused.
	 */
	public static Parameter2<?> createParameter( BlendType method, String name, int row )
	{
		throw new IllegalArgumentException( name + " is not a valid " + method + " parameter" );
	}
}
