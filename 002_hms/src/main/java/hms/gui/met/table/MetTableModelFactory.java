/*
 * Collects a MeteorologyManager and a computation method, and build then picks the MetTableModel
 * subclass for that method; the MetTableModel constructor reads both fields straight from this
 * object. A missing value throws IllegalStateException before any dispatch. TEMPERATURE_INDEX
 * gives SnowParamTableModel, GRIDDED_TEMPERATURE_INDEX gives ParamTableModel, and MONTHLY_EVAP
 * gives MonthlyEvapTableModel.
 */
package hms.gui.met.table;

import hms.model.ModelCategory;
import hms.model.met.MeteorologyManager;
import hms.model.met.evapotranspiration.EvapotranspirationMethod;
import hms.model.met.snow.SnowMethod;

public class MetTableModelFactory {

    MeteorologyManager meteorology;
    ModelCategory method;

    public MetTableModelFactory setMeteorology(MeteorologyManager meteorology) {
        this.meteorology = meteorology;
        return this;
    }

    public MetTableModelFactory setMethod(ModelCategory method) {
        this.method = method;
        return this;
    }

    public MetTableModel build() {
        if (meteorology == null) {
            throw new IllegalStateException("MeteorologyManager must be provided");
        }
        if (method == null) {
            throw new IllegalStateException("ComputationMethod must be provided");
        }

        if (method instanceof SnowMethod) {
            SnowMethod snowMethod = (SnowMethod) method;

            if (snowMethod.equals(SnowMethod.TEMPERATURE_INDEX)) {
                return new SnowParamTableModel(this);
            } else if (snowMethod.equals(SnowMethod.GRIDDED_TEMPERATURE_INDEX)) {
                return new ParamTableModel(this);
            }
        }

        if (method instanceof EvapotranspirationMethod) {
            if (((EvapotranspirationMethod) method).equals(EvapotranspirationMethod.MONTHLY_EVAP)) {
                return new MonthlyEvapTableModel(this);
            }
        }

        // Reached by any method other than the three above, including other snow or
        // evapotranspiration methods.
        throw new IllegalStateException("Method is not supported");
    }
}
