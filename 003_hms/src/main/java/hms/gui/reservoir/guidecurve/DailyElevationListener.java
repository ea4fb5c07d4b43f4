package hms.gui.reservoir.guidecurve;

import hms.model.basin.reservoir.ReleaseRule;
import hms.model.basin.reservoir.ReservoirModel;
import hms.model.basin.reservoir.ReservoirModelListener;

/**
 * Listener with default implementation to update view elements of the reservoir header information.
 */
@SuppressWarnings("serial")
class DailyElevationListener extends ReservoirModelListener {

    final DailyElevationPanel panel;

    /**
     * Create the listener to update the panel.
     * @param panel view of reservoir header information
     * @param model to listen
     */
    DailyElevationListener(DailyElevationPanel panel, ReservoirModel model) {
        super(model);
        this.panel = panel;
    }

    @Override
    public void onDescriptionChanged(String description) {
        panel.loadDescription();
    }

    @Override
    public void onMaxElevationChanged(String maxElevation) {
        panel.loadMaxElevation();
    }

    @Override
    public void onRulesChanged(ReleaseRule rule) {
        // Any rule change resets the spinner maximum and value to the model's rule count.
        panel.loadRules();
    }

    @Override
    public void onPatternChanged(ReleaseRule rule) {
        // A rule pattern change also reloads the rule count, not the elevation pattern.
        panel.loadRules();
    }
}
