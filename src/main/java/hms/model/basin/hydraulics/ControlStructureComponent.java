package hms.model.basin.hydraulics;

/**
 * The kind of a control structure of a reservoir's dam that is not an outlet (HydraulicComponent):
 * seepage through the dam from tables, or a dam top that is not level. The text is the one the
 * basin file writes after the structure's record.
 */
public enum ControlStructureComponent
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
}
