/*
 * Lists the evapotranspiration methods a met model can use, each shown by a localized name and
 * filed under the evapotranspiration category.
 */
package hms.model.met.evapotranspiration;

import hms.Messages;
import hms.model.MethodCategory;
import hms.model.ModelCategory;

/**
 * The evapotranspiration method of a met model.
 */
public enum EvapotranspirationMethod implements ModelCategory {
    MONTHLY_EVAP,
    NONE_EVAPOTRANS;

    @Override
    public String getDisplayName() {
        // The message key ends in the constant's name, so renaming a constant changes its key.
        return Messages.getString("EvapotranspirationMethod_" + name());
    }

    @Override
    public MethodCategory getCategory() {
        return MethodCategory.EVAPOTRANSPIRATION;
    }
}
