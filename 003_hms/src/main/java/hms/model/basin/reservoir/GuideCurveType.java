/*
 * Lists the two kinds of guide curve. Each has a fixed internal name, returned by toString, and a
 * message key that is turned into a localized display name on each call.
 */
package hms.model.basin.reservoir;

import hms.Messages;

public enum GuideCurveType
{
	ELEVATION("Elevation", "GuideCurveType_Elevation"),
	STORAGE("Storage", "GuideCurveType_Storage");

	private final String internalName;
	private final String displayKey;

	private GuideCurveType(String internalName, String displayKey)
	{
		this.internalName = internalName;
		this.displayKey = displayKey;
	}

	@Override
	public String toString()
	{
		return internalName;
	}

	/**
	 * Matches either the internal name or the display name, case-sensitively; any name that
	 * matches neither falls back to STORAGE instead of failing.
	 */
	public static GuideCurveType forName(String name)
	{
		GuideCurveType[] values = GuideCurveType.values();
		for (GuideCurveType type : values)
		{
			if (type.toString().equals(name) || type.getDisplayName().equals(name))
				return type;
		}
		return GuideCurveType.STORAGE;
	}

	public String getDisplayName()
	{
		return Messages.get(displayKey);
	}
}
