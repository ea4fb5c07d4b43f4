package hms.model.met.evap;

import hms.Messages;
import hms.model.MethodCategory;
import hms.model.ModelCategory;

/**
 * Evapotranspiration methods whose per-subbasin data the met tables edit.
 */
public enum EvapMethod implements ModelCategory {
    MONTHLY_EVAP;

    @Override
    public String getDisplayName() {
        return Messages.getString("EvapMethod_" + name());
    }

    @Override
    public MethodCategory getCategory() {
        return MethodCategory.EVAPOTRANSPIRATION;
    }
}
