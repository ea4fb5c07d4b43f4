package hms.model.basin.hydraulics;

import hms.ParamRange;

/**
 * Watches a gated orifice (GateOrificeWeir): each coefficient, its width and its invert
 * elevation are passed to their callbacks when they changed, the gate's height and opening to
 * onGateChanged. Subclasses override the callbacks they need.
 */
public abstract class GateOrificeWeirObserver extends HydraulicsListener {

    protected GateOrificeWeirObserver(GateOrificeWeir gateOrificeWeir) {
        super(gateOrificeWeir);
    }

    public void onGateCoefficientChanged(ParamRange gateCoefficient) {
    }

    public void onOrificeCoefficientChanged(ParamRange orificeCoefficient) {
    }

    public void onWeirCoefficientChanged(ParamRange weirCoefficient) {
    }

    public void onWidthChanged(ParamRange width) {
    }

    public void onInvertElevationChanged(ParamRange invertElevation) {
    }

    public void onGateChanged(ParamRange value) {
    }
}
