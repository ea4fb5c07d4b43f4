package hms.gui.reservoir.outlet;

import hms.model.basin.hydraulics.HydraulicModel;
import hms.model.basin.hydraulics.HydraulicsListener;

/**
 * Listener on a {@link HydraulicModel} that refreshes the direction field of the
 * {@link ControlledOutflowPanel} when the main/auxiliary direction of the structure changes.
 */
class ControlledHydraulicsListener extends HydraulicsListener {

    /** Owner panel that refreshes the direction field when the model emits changes. */
    final ControlledOutflowPanel owner;

    /**
     * Creates a listener bound to the owning editor panel.
     *
     * @param owner      panel to refresh when direction changes
     * @param hydraulics hydraulic structure whose direction is tracked
     */
    ControlledHydraulicsListener(final ControlledOutflowPanel owner, final HydraulicModel hydraulics) {
        // The base class registers the listener on the tracked hydraulic structure.
        super(hydraulics);
        this.owner = owner;
    }

    @Override
    public void onDirectionChanged(final boolean auxiliary) {
        // Only the direction combo is refreshed; the method and the outflow editor follow the
        // route listener.
        owner.refreshDirection();
    }

}
