/*
 * Hosts a ControlledOutflowPanel for one route index of a reservoir element inside the basin
 * element panel. It rebuilds the displayed components whenever the panel fires a refresh, and it
 * passes reload, apply, change detection and disposal on to the panel.
 */
package hms.gui.reservoir.outlet;

import hms.gui.reservoir.ElementBasinPanel;
import hms.model.basin.Basin;
import hms.model.basin.ReservoirElement;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.reservoir.RouteChange;

import java.beans.PropertyChangeListener;
import java.util.Optional;
import java.util.logging.Logger;

/**
 * Editor for editing ControlledOutflowRoute data.
 */
public class ControlledOutflowRouteEditor extends ElementBasinPanel {

    private static final Logger LOGGER = Logger.getLogger(ControlledOutflowRouteEditor.class.getName());

    private final transient ControlledOutflowPanel panel;
    private final transient PropertyChangeListener modelListener;

    public ControlledOutflowRouteEditor(final ReservoirElement element, final Basin basin, final int routeIndex) {
        super(element, basin);
        // The panel receives null when the element's route is not a ControlledOutflowRoute, and
        // its methods treat that as an empty route.
        panel = new ControlledOutflowPanel(createTypeListener(), routeIndex);
        // Each panel refresh, such as a new nested editor after a structure type change, replaces
        // the whole component set.
        modelListener = e -> setComponents(panel.getComponents());
        panel.addChangeListener(modelListener);
        initComponents();
        setComponents(panel.getComponents());
    }

    @Override
    public void reload() {
        panel.reload();
    }

    @Override
    public boolean isBasinElement() {
        return panel.hasUnsavedChanges();
    }

    @Override
    public boolean apply() {
        panel.apply();
        // Always reports success, because the panel's apply returns no result to pass on.
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();
        if (panel != null) {
            // The listener is removed before disposal so no component rebuild runs against a
            // disposed panel.
            panel.removeChangeListener(modelListener);
            panel.dispose();
        }
    }

    /** Returns the element's route if it is a controlled outflow route, otherwise {@code null}. */
    private ControlledOutflowRoute createTypeListener() {
        final RouteChange route = Optional.ofNullable(getElement())
                .map(ReservoirElement::getRouteElement)
                .orElse(null);
        if (!(route instanceof ControlledOutflowRoute)) {
            LOGGER.warning("Route is not of type ControlledOutflowRoute");
            return null;
        }
        return (ControlledOutflowRoute) route;
    }

}
