package hms.model.basin.hydraulics;

import hms.ParamRange;

/**
 * Watches an outlet tower: its levels added, replaced and removed, and its own parameters
 * changed (base elevation, cross-section area, base orifice area and coefficient, hydraulic
 * conductivity). Subclasses override the callbacks they need.
 */
public abstract class OutletTowerListener extends HydraulicsListener {

    protected OutletTowerListener(OutletTower tower) {
        super(tower);
    }

    /** A parameter of the tower changed; passed to the callback of that parameter. */
    void parameterChanged(OutletTowerParameter parameter, ParamRange value) {
        switch (parameter) {
            case BASE_ELEVATION -> onBaseElevChanged(value);
            case CROSS_SECTION_AREA -> onCrossSectionAreaChanged(value);
            case BASE_ORIFICE_AREA -> onBaseOrificeAreaChanged(value);
            case BASE_ORIFICE_COEFFICIENT -> onBaseOrificeCoeffChanged(value);
            case HYDRAULIC_CONDUCTIVITY -> onConductivityChanged(value);
            default -> {
            }
        }
    }

    void levelAdded(OutletStructure level) {
        onLevelAdded(level);
    }

    void levelReplaced(OutletStructure level) {
        onLevelReplaced(level);
    }

    void levelRemoved(OutletStructure level) {
        onLevelRemoved(level);
    }

    public void onLevelAdded(OutletStructure level) {
    }

    public void onLevelReplaced(OutletStructure level) {
    }

    public void onLevelRemoved(OutletStructure level) {
    }

    public void onBaseElevChanged(ParamRange value) {
    }

    public void onCrossSectionAreaChanged(ParamRange value) {
    }

    public void onBaseOrificeAreaChanged(ParamRange value) {
    }

    public void onBaseOrificeCoeffChanged(ParamRange value) {
    }

    public void onConductivityChanged(ParamRange value) {
    }
}
