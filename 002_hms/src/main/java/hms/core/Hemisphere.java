/*
 * Names the four hemispheres plus UNKNOWN. Each pairs an internal name used by toString with a
 * Messages key for its localized display name, and an order index.
 */
package hms.core;

import hms.Messages;

public enum Hemisphere {
    NORTHERN("Northern", "Hemisphere_North", 1),
    SOUTHERN("Southern", "Hemisphere_South", 2),
    WESTERN("Western", "Hemisphere_West", 3),
    EASTERN("Eastern", "Hemisphere_East", 4),
    UNKNOWN("Unknown", "", -1);

    private String _internalName;
    private String _displayStringKey;
    private int _orderIndex;
    Hemisphere(String internalName, String displayStringKey, int orderIndex) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
    }
    public String getDisplayName() {
        return Messages.getString(_displayStringKey);
    }

    /**
     * Scans the constants in declaration order and returns the first whose display name equals the
     * input, ignoring case. Input that matches none gives UNKNOWN.
     */
    public static Hemisphere fromDisplayName(String displayName) {
        Hemisphere[] values = values();
        for (int i = 0; i < values.length; i++) {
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
