package hms.gui.reservoir.guidecurve;

import hms.model.basin.reservoir.GuideCurveType;
import hms.model.basin.reservoir.ReservoirModel;
import hms.model.basin.reservoir.ReservoirModelListener;

/**
 * Default listener to use for when guide curve elevation or storage pattern change.
 */
@SuppressWarnings("serial")
class GuideCurveListener extends ReservoirModelListener {

    final GuideCurvePanel panel;

    /**
     * Create the listener to update the panel depending on the rule type and its parameter changed.
     * @param panel to notify
     * @param model to listen
     */
    GuideCurveListener(GuideCurvePanel panel, ReservoirModel model) {
        super(model);
        this.panel = panel;
    }

    @Override
    public void onValueChanged(String value) {
        // The field is chosen by the type selected in the box, not by the type held in the model.
        if (GuideCurveType.ELEVATION == panel.getRuleType())
            panel.loadElevationPattern();
        else
            panel.loadStoragePattern();
    }

    @Override
    public void onRuleTypeChanged(GuideCurveType type) {
        // The box is reloaded before the refresh, so the rebuilt layout picks the pattern row for
        // the new type.
        panel.loadGuideCurveType();
        panel.fireRefresh();
    }
}
