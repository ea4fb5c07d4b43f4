/*
 * Defines the debris-flow erosion parameters as ParameterKey constants. Each constant carries an
 * internal name, a message key for its localized label and an order index, and all report the USGS
 * emergency assessment erosion category. fromName maps a stored name back to a constant and
 * returns UNDEFINED when nothing matches.
 */
package hms.model.basin.sediment;

import hms.model.basin.erosion.ErosionMethod;
import hms.Messages;
import hms.model.ModelCategory;
import hms.model.ParameterKey;
import hms.util.DataTimeUtil;

public enum DebrisFlowParameterType implements ParameterKey
{
	/**
	 * The order indexes of the real parameters run 2, 4, 6, 8, 10; UNDEFINED uses -1.
	 */
	CONCENTRATION_EXPONENT("Sediment Concentration Exponent",
			"EUSGS_EA_ConcentrationExponent_DK", 8), FLOW_RATE_THRESHOLD(
			"Erosion Flow Rate Threshold", "EUSGS_EA_FlowThreshold_DK", 6),
	RELIEF("Relief", "EUSGS_EA_Relief_DK", 2),
	TOTAL_BURN_AREA("Total Burn Area", "EUSGS_EA_TotalBurn_DK", 4),
	GRADATION_CURVE("Gradation Curve Name", "EUSGS_EA_GradationCurve_DK", 10), 
	UNDEFINED("Undefined", "EUSGS_EA_Undefined", -1);

	private final String	_internalName;
	private final String	_noBlanksName;
	private final String	_displayStringKey;
	private final int		_orderIndex;

	private DebrisFlowParameterType(
		String internalName,
		String displayKey,
		int orderIndex)
	{
		this._internalName = internalName;
		this._displayStringKey = displayKey;
		this._orderIndex = orderIndex;
		// The removeBlanks result is computed once here, and fromName compares against it.
		this._noBlanksName = DataTimeUtil.removeBlanks(internalName);
	}

	@Override
	public String getInternalName()
	{
		return this._internalName;
	}
	
	public String getNoBlanksName()
	{
		return this._noBlanksName;
	}

	@Override
	public int getOrderIndex()
	{
		return this._orderIndex;
	}

	@Override
	public String getDisplayName(boolean includeCategoryName)
	{
		// With the category included, the label becomes the category name, then " - ", then the
		// localized text.
		String displayName = includeCategoryName ? (getCategory().getName() + " - ")
				: "";

		return displayName.concat(Messages.getString(this._displayStringKey));
	}

	@Override
	public ModelCategory getCategory()
	{
		return ErosionMethod.USGS_EMERGENCY_ASSESSMENT;
	}

	public static DebrisFlowParameterType fromName(String noBlanksName)
	{
		for (DebrisFlowParameterType parm : values())
		{
			// The comparison ignores case. A null argument matches nothing, so it yields
			// UNDEFINED.
			if (parm.getNoBlanksName().equalsIgnoreCase(noBlanksName))
			{
				return parm;
			}
		}

		return UNDEFINED;
	}
}
