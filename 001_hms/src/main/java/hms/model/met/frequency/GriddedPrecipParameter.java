/*
 * Names the gridded precipitation parameters, pairing each internal name with a message key for
 * its display text, and maps a stored no-blanks name back to its constant.
 */
package hms.model.met.frequency;

import hms.Messages;
import hms.model.ComponentType;
import hms.model.MethodCategory;
import hms.model.NamedElement;
import hms.util.DataTimeUtil;

public enum GriddedPrecipParameter implements NamedElement {
	PRECIPITATION_GRID(
			"Grid Name",
			"Grid_GridName_L"),
	CENTER_X_COORD(
			"Storm Center X-coordinate",
			"Grid_XCoord_L"),
	CENTER_Y_COORD(
			"Storm Center Y-coordinate",
			"Grid_YCoord_L"),
	UNDEFINED(
			"Undefined",
			"UndefinedParameterKey");

	private final	String	 	internalName;
	private final	String		displayStringKey;

	private GriddedPrecipParameter(String intName, String disStrKey) {
		internalName = intName;
		displayStringKey = disStrKey;
	}

	@Override
	public String	getInternalName() {
		return internalName;
	}

	/**
	 * Recomputed from the internal name on every call instead of being stored, so each lookup in
	 * fromNoBlanksName strips the blanks once per constant.
	 */
	public String	getNoBlanksName() {
		return DataTimeUtil.removeBlanks(internalName);
	}

	@Override
	public int getIndex() {
		return 0;
	}

	@Override
	public String	getDisplayName(boolean shortForm) {
		// The short form puts the localized method name and " - " before the parameter text; the
		// long form is the parameter text alone.
		String prefix = shortForm
				? Messages.getString("Grid_Name") + " - " //$NON-NLS-1$ //$NON-NLS-2$
				: "";  //$NON-NLS-1$
		return prefix + Messages.getString(displayStringKey);
	}

	@Override
	public MethodCategory getCategory() {
		return PrecipMethod.GRIDDED_PRECIP.getCategory();
	}

	/**
	 * Returns the GriddedPrecipParameter with the indicated name
	 * @param noBlanksName The "no blanks" name of the GriddedPrecipParameter
	 * @return An instance of GriddedPrecipParameter
	 */
	public static GriddedPrecipParameter fromNoBlanksName(String	noBlanksName) {
		// The comparison ignores case, and a name that matches nothing, including null, gives
		// UNDEFINED instead of an exception.
		for (GriddedPrecipParameter param : values()) {
			if (param.getNoBlanksName().equalsIgnoreCase(noBlanksName)) {
				return param;
			}
		}

		return UNDEFINED;
	}
}
