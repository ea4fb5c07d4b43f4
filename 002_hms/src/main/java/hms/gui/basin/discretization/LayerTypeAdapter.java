/*
 * Forwards change callbacks from the groundwater settings to the owning GroundwaterLayers, turning
 * each model value into the form the editor stores: booleans and initial types become localized
 * labels, parameter values become their toString text, and steps become ints. Layer-indexed
 * callbacks dispatch on the index with separate if tests, so an index outside 1 to 3 changes
 * nothing. Every change goes through the owner's setters, so the owner's listeners see model-side
 * changes just as they see editor input, and any unsaved edit of that field is replaced.
 */
package hms.gui.basin.discretization;

import hms.InitialType;
import hms.Messages;
import hms.ParamRange;
import hms.model.basin.groundwater.GroundwaterSettings;
import hms.model.basin.groundwater.LayerChangeListener;

class LayerTypeAdapter extends LayerChangeListener {

    final GroundwaterLayers owner;

    LayerTypeAdapter(GroundwaterLayers owner, GroundwaterSettings settings) {
        super(settings);
        this.owner = owner;
    }

    /**
     * The two checks are independent; a type that matches neither leaves initialMethod unchanged.
     */
    @Override public void onInitialTypeChanged(InitialType t) {
        if(t.matches(InitialType.FLOW_PER_AREA)) {
            this.owner.setInitialMethod(Messages.getString("BLR_InitialType_FlowPerArea_L"));
        }
        if(t.matches(InitialType.FLOW)) {
            this.owner.setInitialMethod(Messages.getString("BLR_InitialType_Flow_L"));
        }
    }

    /**
     * Only updates the edited count; values already stored for layers 2 and 3 stay in place.
     */
    @Override public void onNumberOfLayersChanged(int e) {
        this.owner.setNumberOfLayers(e);
    }

    /**
     * f true selects the interflow label and false the baseflow label, the same labels the owner's
     * constructor and apply use.
     */
    @Override public void onLayerTypeChanged(int e, boolean f) {
        if(e == 1) {
            if (f) {
                this.owner.setLayer1Type(Messages.getString("Global_LinRes_LayerType_Interflow"));
            }
            else {
                this.owner.setLayer1Type(Messages.getString("Global_LinRes_LayerType_Baseflow"));
            }
        }
        if(e == 2) {
            if (f) {
                this.owner.setLayer2Type(Messages.getString("Global_LinRes_LayerType_Interflow"));
            }
            else {
                this.owner.setLayer2Type(Messages.getString("Global_LinRes_LayerType_Baseflow"));
            }
        }
        if(e == 3) {
            if (f) {
                this.owner.setLayer3Type(Messages.getString("Global_LinRes_LayerType_Interflow"));
            }
            else {
                this.owner.setLayer3Type(Messages.getString("Global_LinRes_LayerType_Baseflow"));
            }
        }
    }

    /**
     * Passes m.intValue(), so steps are stored as int, like the constructor's snapshot.
     */
    @Override public void onStepsChanged(int e, ParamRange m) {
        if(e == 1) {
            this.owner.setSteps1(m.intValue());
        }
        if(e == 2) {
            this.owner.setSteps2(m.intValue());
        }
        if(e == 3) {
            this.owner.setSteps3(m.intValue());
        }
    }

    @Override public void onCoefficientChanged(int e, ParamRange m) {
        if(e == 1) {
            this.owner.setCoefficient1(m.toString());
        }
        if(e == 2) {
            this.owner.setCoefficient2(m.toString());
        }
        if(e == 3) {
            this.owner.setCoefficient3(m.toString());
        }
    }

    @Override public void onInitialFlowChanged(int e, ParamRange m) {
        if(e == 1) {
            this.owner.setInitialFlow1(m.toString());
        }
        if(e == 2) {
            this.owner.setInitialFlow2(m.toString());
        }
        if(e == 3) {
            this.owner.setInitialFlow3(m.toString());
        }
    }

    @Override public void onInitialRateChanged(int e, ParamRange m) {
        if(e == 1) {
            this.owner.setInitialRate1(m.toString());
        }
        if(e == 2) {
            this.owner.setInitialRate2(m.toString());
        }
        if(e == 3) {
            this.owner.setInitialRate3(m.toString());
        }
    }

    @Override public void onFractionChanged(int e, ParamRange m) {
        if(e == 1) {
            this.owner.setFraction1(m.toString());
        }
        if(e == 2) {
            this.owner.setFraction2(m.toString());
        }
        if(e == 3) {
            this.owner.setFraction3(m.toString());
        }
    }
}
