/*
 * Each constant pairs an internal name, a message key for its display text and an order index. The
 * no-blanks form of the internal name is computed once in the constructor, and fromNoBlanksName
 * matches against it.
 */
package hms.model.met.frequency;

import hms.Messages;
import hms.model.ComponentType;
import hms.model.MethodCategory;
import hms.model.NamedElement;
import hms.util.DataTimeUtil;

/**
 * The StormParameter enumeration identifies the parameters used by the HMR52
 * method.
 * This type supports conversion from the String "no blanks" name to the Enum.
 */
public enum StormParameter implements NamedElement {
	/**
	 * The order indices in use are 0, 1, 3, 4, 6, 7 and 8, with -1 for UNDEFINED. getIndex returns
	 * them, and they differ from declaration order.
	 */
	CENTER_X_COORD(
			"Storm Center X-coordinate",
			"HMR52_XCoord_L", //$NON-NLS-1$
			3),
	CENTER_Y_COORD(
			"Storm Center Y-coordinate",
			"HMR52_YCoord_L", //$NON-NLS-1$
			4),
	PEAK_HOUR(
			"Peak Hour",
			"HMR52_PeakHour", 
			8),
	PREFERRED_ORIENTATION(
			"Preferred Orientation",
			"HMR52_PreferredOrientation_L",
			7),
	RATIO_1_TO_6_HOUR(
			"1 to 6-hour ratio",
			"HMR52_Ratio1to6_L",
			6),
	STORM_AREA(
			"Storm Area",
			"HMR52_StormArea_L", 
			0),
	STORM_ORIENTATION(
			"Storm Orientation",
			"HMR52_StormOrientation_L",
			1),
	UNDEFINED(
			"Undefined",
			"UndefinedParameterKey",
			-1);

	
	/**
	 * Assigned only in the constructor, so each value stays fixed for the life of the constant.
	 */
	private String _internalName;
	private String _noBlanksName;
	private String _displayStringKey;
	private int _orderIndex;
		
	private StormParameter(String intName, String disStrKey, int orderIndex) {
		_internalName = intName;
		_displayStringKey = disStrKey;
		_orderIndex = orderIndex;
		_noBlanksName = DataTimeUtil.removeBlanks(intName);
	}

	@Override
	public String getInternalName() {
		return _internalName;
	}

	public String getNoBlanksName() {
		return _noBlanksName;
	}

	@Override
	public int getIndex() {
		return _orderIndex;
	}

	@Override
	public String getDisplayName(boolean shortForm) {
		// The short form puts the localized HMR52 method name and " - " before the parameter text.
		String prefix = shortForm
				? Messages.getString("HMR52_Name") + " - " //$NON-NLS-1$ //$NON-NLS-2$
				: "";  //$NON-NLS-1$
		return prefix + Messages.getString(_displayStringKey);
	}

	@Override
	public MethodCategory getCategory() {
		return PrecipMethod.HMR_52.getCategory();
	}
	
	/**
	 * Returns the StormParameter with the indicated name
	 * @param noBlanksName The "no blanks" name of the StormParameter
	 * @return An instance of StormParameter
	 */
	public static StormParameter fromNoBlanksName(String	noBlanksName) {
		// Compares case-insensitively against the stored no-blanks names. No match, including null
		// input, returns UNDEFINED instead of throwing, so callers have to check for it.
		for (StormParameter param : StormParameter.values()) {
			if (param.getNoBlanksName().equalsIgnoreCase(noBlanksName)) {
				return param;
			}
		}
		
		return UNDEFINED;
	}
}
