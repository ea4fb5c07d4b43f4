package hms.gui.reservoir.outlet;

import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.reservoir.ReservoirChangeListener;

/**
 * Listener on a {@link ControlledOutflowRoute} that refreshes the owning panel when the
 * hydraulic structure at the panel's route index changes its type.
 */
class ControlledRouteListener extends ReservoirChangeListener {

    /** Owner panel that refreshes method selection and outflow editor when structure type changes. */
    final ControlledOutflowPanel owner;

    /**
     * Creates a listener bound to the owning editor panel.
     *
     * @param owner panel to refresh when method changes
     * @param route controlled outflow route being edited
     */
    ControlledRouteListener(final ControlledOutflowPanel owner, final ControlledOutflowRoute route) {
        super(route);
        this.owner = owner;
    }

    @Override
    public void handleSpillwayChange(final StructureType type, final int routeIndex) {
        // Changes to other structures on the same route are ignored.
        if (routeIndex == owner.routeIndex) {
            // The reload runs first so the outflow editor matches the new type; the refresh then
            // makes listeners rebuild from the new component list.
            owner.reload();
            owner.fireRefresh();
        }
    }

}
