package hms.model.basin.hydraulics;

import hms.model.basin.DischargeFunction;

/**
 * A simple wrapper that exposes the discharge computation of a
 * hydraulic model as a {@link DischargeFunction}.
 */
public class DelegatingDischargeFunction implements DischargeFunction {
    /**The hydraulic model.*/
    protected HydraulicModel model;

    /**Constructs this DelegatingDischargeFunction.
     * @param model the hydraulic model for which this object will return discharge-related information.*/
    public DelegatingDischargeFunction(HydraulicModel model) {
        this.model = model;
    }

    /**
     * Passes the argument straight to the hydraulic model. Nothing is cached, so every call runs
     * computeDischarge again.
     */
    @Override
    public double getDischarge(double cdArea) {
        return this.model.computeDischarge(cdArea);
    }
}
