/*
 * Lists the supported datums. Each pairs an internal name, which toString returns, with a Messages
 * key that gives its localized display name, and an order index. fromDisplayName maps a display
 * string back to a constant.
 */
package hms.core;

import hms.Messages;

/**
 * Constants for the supported datum types.
 */
public enum Datum {
    NAD83("Nad83", "Datum_Nad83", 1),
    WGS84("Wgs84", "Datum_Wgs84", 2),
    UNKNOWN("Unknown", "", -1);

    private String _internalName;
    private String _displayStringKey;
    private int _orderIndex;
    Datum(String internalName, String displayStringKey, int orderIndex) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
    }
    public String getDisplayName() {
        return Messages.getString(_displayStringKey);
    }
    public static Datum fromDisplayName(String displayName) {
        Datum[] values = values();
        for (int i = 0; i < values.length; i++) {
            // The match ignores case, and the first constant in declaration order wins. A name
            // that matches no constant yields UNKNOWN.
            if (values[i].getDisplayName().equalsIgnoreCase(displayName))
                return values[i];
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return _internalName;
    }
}
