/*
 * Collects a MeteorologyManager and a computation method, and build then picks the table component
 * for that method and passes itself to the component's constructor. Both values are required, and
 * a missing one throws IllegalStateException before any dispatch. TEMPERATURE_INDEX snow gives
 * SnowParamTable, GRIDDED_TEMPERATURE_INDEX gives InitParamsTable, and MONTHLY_EVAP
 * evapotranspiration gives MonthlyEvapTable.
 */
package hms.gui.met.table;

import hms.model.ModelCategory;
import hms.model.met.MeteorologyManager;
import hms.model.met.evapotranspiration.EvapotranspirationMethod;
import hms.model.met.snow.SnowMethod;

public class MetTableModelBuilder {

    MeteorologyManager meteorology;
    ModelCategory method;

    public MetTableModelBuilder setMeteorology(MeteorologyManager meteorology) {
        this.meteorology = meteorology;
        return this;
    }

    public MetTableModelBuilder setMethod(ModelCategory method) {
        this.method = method;
        return this;
    }

    public BaseMetTable build() {
        if (meteorology == null) {
            throw new IllegalStateException("MeteorologyManager must be provided");
        }
        if (method == null) {
            throw new IllegalStateException("ComputationMethod must be provided");
        }

        if (method instanceof SnowMethod) {
            SnowMethod snowMethod = (SnowMethod) method;
            if (snowMethod.equals(SnowMethod.TEMPERATURE_INDEX)) {
                return new SnowParamTable(this);
            } else if (snowMethod.equals(SnowMethod.GRIDDED_TEMPERATURE_INDEX)) {
                return new InitParamsTable(this);
            }
        }

        if (method instanceof EvapotranspirationMethod) {
            if (((EvapotranspirationMethod) method).equals(EvapotranspirationMethod.MONTHLY_EVAP)) {
                return new MonthlyEvapTable(this);
            }
        }

        // Reached by any other snow or evapotranspiration method and by any other category.
        throw new IllegalStateException("Method is not supported");
    }
}
