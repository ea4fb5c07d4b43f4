package hms.model.basin.hydraulics;

import hms.model.ComponentType;
import hms.model.MethodCategory;
import hms.model.ModelCategory;
import hms.model.Parameter2;

/**
 * The kind of a control structure of a reservoir's dam that is not an outlet (HydraulicComponent):
 * seepage through the dam from tables, or a dam top that is not level. The text is the one the
 * basin file writes after the structure's record.
 */
public enum ControlStructureComponent implements ComponentType
{
	TABULAR_DAM_SEEPAGE("Tabular Seepage"),
	NON_LEVEL_DAM_TOP("Non-Level Dam Top");

	private final String label;

	ControlStructureComponent(String label)
	{
		this.label = label;
	}

	@Override
	public String toString()
	{
		return label;
	}

	public String getDisplayName()
	{
		return label;
	}

	public MethodCategory getCategory()
	{
		return MethodCategory.CONTROL_STRUCTURE;
	}

	/** The structure whose text matches, ignoring case; null for any other text. */
	public static ControlStructureComponent fromName( String name )
	{
		return ModelCategory.fromName( ControlStructureComponent.class, name, null );
	}
	/**
	 * The named calibration parameter of the given method; no ControlStructureComponent method names calibration
	 * parameters, so every name is refused.
	 */
	public static Parameter2<?> createParameter( ControlStructureComponent method, String name, int row )
	{
		throw new IllegalArgumentException( name + " is not a valid " + method + " parameter" );
	}
}
