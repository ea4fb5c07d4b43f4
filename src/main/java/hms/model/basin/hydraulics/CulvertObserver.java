package hms.model.basin.hydraulics;

import hms.ParamRange;

/**
 * Watches a culvert outlet: each value the culvert takes (Culvert's setters) is passed to its
 * callback when it changed. Subclasses override the callbacks they need.
 */
public abstract class CulvertObserver extends HydraulicsListener {

    protected CulvertObserver(Culvert culvert) {
        super(culvert);
    }

    public void onBarrelsChanged(ParamRange barrels) {
    }

    public void onSolutionChanged(SolutionMethod solution) {
    }

    public void onShapeChanged(CulvertShape shape) {
    }

    public void onChartChanged(ParamRange chart) {
    }

    public void onScaleChanged(ParamRange scale) {
    }

    public void onLengthChanged(ParamRange length) {
    }

    public void onDiameterChanged(ParamRange diameter) {
    }

    public void onRiseChanged(ParamRange rise) {
    }

    public void onSpanChanged(ParamRange span) {
    }

    public void onInletElevChanged(ParamRange inletElev) {
    }

    public void onInletCoefChanged(ParamRange inletCoef) {
    }

    public void onOutletElevChanged(ParamRange outletElev) {
    }

    public void onOutletCoefChanged(ParamRange outletCoef) {
    }

    public void onManningChanged(ParamRange manning) {
    }
}
