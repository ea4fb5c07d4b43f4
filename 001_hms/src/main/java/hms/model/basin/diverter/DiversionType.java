/*
 * Lists the diversion methods, each with an internal name used in records and a key whose display
 * text comes from Messages. fromName matches internal names ignoring case and falls back to
 * UNSPECIFIED, and getSelectableNames builds the list offered for selection.
 */
package hms.model.basin.diverter;

import hms.Messages;
import hms.model.MethodCategory;
import hms.model.ComponentType;
import hms.model.Parameter2;
import hms.model.data.DataComparators;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Vector;

public enum DiversionType implements ComponentType {
	INFLOW_DIVERSION("Inflow-Diversion Table", "DIF_Name"), LATERAL_WEIR(
			"Lateral Weir", "DLW_Name"), NONE("None", "DNN_Name"), PUMP("Pump",
			"DPU_Name"), SPECIFIED("Specified", "DSQ_Name"), CONSTANT(
			"Constant", "DCO_Name"), UNSPECIFIED("Unspecified",
			"UnspecifiedDiversionKey");
	private String _internalName;
	private String _displayStringKey;

	private DiversionType(String internalName, String displayStringKey) {
		_internalName = internalName;
		_displayStringKey = displayStringKey;
	}

	@Override
	public String toString() {
		return _internalName;
	}

	public static DiversionType fromName(String s) {
		DiversionType[] values = values();
		for (int i = 0; i < values.length; ++i) {
			// Compares against toString, which is the internal name, so "pump" gives PUMP and an
			// unmatched string gives UNSPECIFIED.
			if (values[i].toString().equalsIgnoreCase(s)) {
				return values[i];
			}
		}
		return UNSPECIFIED;
	}

	public static Vector<String> getSelectableNames() {
		Vector<String> names = new Vector<>(values().length);
		// NONE and UNSPECIFIED are left out of the sort; NONE is then put first, and UNSPECIFIED
		// never appears.
		EnumSet<DiversionType> others = EnumSet.complementOf(EnumSet
				.of(NONE, UNSPECIFIED));
		for (DiversionType p : others) {
			names.add(p.getDisplayName());
		}
		Collections.sort(names, DataComparators.getNameComparator());
		names.add(0, NONE.getDisplayName());
		return names;
	}

	@Override
	public String getDisplayName() {
		return Messages.getString(_displayStringKey);
	}

	@Override
	public MethodCategory getCategory() {
		return MethodCategory.DIVERSION;
	}

	public static Parameter2<?> createElement(DiversionType val,
			String name, int idx) {
		return null;
	}
}
