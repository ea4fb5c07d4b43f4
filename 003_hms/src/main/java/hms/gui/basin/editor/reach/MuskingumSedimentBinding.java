/*
 * Relays per-grain changes in a Muskingum route's sediment parameters to the editing panel so that
 * its fields follow the model. Each callback picks the panel's update method for the given grain.
 * That method reads the value again from the route, so the passed ParamRange is not used. The
 * route is handed to the superclass constructor, and the panel detaches this listener in its
 * dispose.
 */
package hms.gui.basin.editor.reach;

import hms.ParamRange;
import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.MuskingumRoute;
import hms.model.basin.sediment.SedimentDataListener;

class MuskingumSedimentBinding extends SedimentDataListener {
    final MuskingumSedimentPanel panel;

    MuskingumSedimentBinding(MuskingumSedimentPanel panel, MuskingumRoute options) {
        super(options);
        this.panel = panel;
    }

    @Override
    public void onAttenuationChanged(GrainType grain, ParamRange value) {
        // A null grain throws here, as switching on a null enum does. Grain types without a case
        // fall to default and change nothing.
        switch (grain) {
            case CLAY:
                this.panel.updateClayAttenuation();
                return;
            case SILT:
                this.panel.updateSiltAttenuation();
                return;
            case SAND:
                this.panel.updateSandAttenuation();
                return;
            case GRAVEL:
                this.panel.updateGravelAttenuation();
                return;
            case COBBLE:
                this.panel.updateCobbleAttenuation();
                return;
            case BOULDER:
                this.panel.updateBoulderAttenuation();
                return;
            default:
                return;
        }
    }

    @Override
    public void onTravelChanged(GrainType grain, ParamRange value) {
        // Same dispatch as for attenuation, but written as separate checks. At most one matches,
        // because each compares against a different constant.
        if (grain.equals(GrainType.CLAY)) {
            this.panel.updateClayTravel();
        }
        if (grain.equals(GrainType.SILT)) {
            this.panel.updateSiltTravel();
        }
        if (grain.equals(GrainType.SAND)) {
            this.panel.updateSandTravel();
        }
        if (grain.equals(GrainType.GRAVEL)) {
            this.panel.updateGravelTravel();
        }
        if (grain.equals(GrainType.COBBLE)) {
            this.panel.updateCobbleTravel();
        }
        if (grain.equals(GrainType.BOULDER)) {
            this.panel.updateBoulderTravel();
        }
    }
}
