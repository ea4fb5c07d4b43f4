/*
 * Routes the change callbacks of a LossController to the reload methods of one
 * InfiltrationLossPanel. The canopy state and the capillary mode each have their own callback.
 * Every parameter change arrives through a single method and is dispatched by its name constant.
 */
package app.basin.lossgw;

import hms.ParamRange;
import hms.model.basin.loss.CanopyInitialState;
import hms.model.basin.loss.CapillaryMode;
import hms.model.basin.loss.LossController;
import hms.model.basin.loss.LossParameters;

/**
 * Keeps an InfiltrationLossPanel in step with the Green and Ampt parameters it edits: each change
 * reloads the matching control from the model (the value passed is not used).
 */
class InfiltrationModelBinding extends LossController {

    /**
     * The panel whose loaders every callback calls; it is set once in the constructor.
     */
    final InfiltrationLossPanel owner;

    InfiltrationModelBinding(InfiltrationLossPanel panel, LossParameters model) {
        super(model);
        owner = panel;
    }

    @Override
    public void initialStateChanged(CanopyInitialState state) {
        owner.loadCanopyMethod();
    }

    @Override
    public void capillaryModeChanged(CapillaryMode mode) {
        owner.loadCapillary();
    }

    @Override
    public void parameterChanged(String name, ParamRange value) {
        // A name outside the seven listed constants falls to the empty default, so that change
        // leaves the panel untouched.
        switch (name) {
            case LossParameters.INITIAL_CONTENT -> owner.loadInitialContent();
            case LossParameters.SATURATED_CONTENT -> owner.loadSatContent();
            case LossParameters.MOISTURE_DEFICIT -> owner.loadInitialDeficit();
            case LossParameters.WETTING_FRONT_SUCTION -> owner.loadWetting();
            case LossParameters.SOIL_SORPTIVITY -> owner.loadSorptivity();
            case LossParameters.HYDRAULIC_CONDUCTIVITY -> owner.loadConductivity();
            case LossParameters.PERCENT_IMPERVIOUS -> owner.loadImpervious();
            default -> { }
        }
    }
}
