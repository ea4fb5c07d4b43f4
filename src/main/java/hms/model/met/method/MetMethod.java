package hms.model.met.method;

import hms.Messages;
import hms.model.MethodCategory;
import hms.model.ModelCategory;

/**
 * The met method a met table dialog was opened for (002/003); not the 001 interface
 * hms.model.met.MetMethod. UNKNOWN is what fromDisplayName gives for an unknown name.
 */
public enum MetMethod implements ModelCategory {
    UNKNOWN;

    @Override
    public String getDisplayName() {
        return Messages.getString("MetMethod_" + name());
    }

    @Override
    public MethodCategory getCategory() {
        return MethodCategory.UNDEFINED;
    }

    public static MetMethod fromDisplayName(String displayName) {
        for (MetMethod m : values()) {
            if (m.getDisplayName().equalsIgnoreCase(displayName)) {
                return m;
            }
        }
        return UNKNOWN;
    }
}
