package hms.model.met.snow;

import hms.Messages;
import hms.model.MethodCategory;
import hms.model.ModelCategory;

/**
 * The snowmelt method of a met model. 002 calls it SnowmeltMethod in MainFrame.
 */
public enum SnowMethod implements ModelCategory {
    NONE,
    TEMPERATURE_INDEX,
    GRIDDED_TEMPERATURE_INDEX,
    ENERGY_BUDGET,
    GRIDDED_ENERGY_BUDGET,
    GRIDDED_HYBRID;

    @Override
    public String getDisplayName() {
        return Messages.getString("SnowMethod_" + name());
    }

    @Override
    public MethodCategory getCategory() {
        return MethodCategory.SNOW;
    }
}
