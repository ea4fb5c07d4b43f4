package hms.gui.explorer;

import hms.model.basin.BasinModel;
import hms.model.basin.Location;
import hms.model.data.DataAdapter;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;

import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Listens for data model events
 */
class ExplorerDataListener extends DataAdapter {
    /** controller object */
    private ExplorerController controller;

    /**
     * Initializes a new instance of the class
     *
     * @param sc controller
     */
    ExplorerDataListener(ExplorerController sc) {
        controller = sc;
    }

    /** Closes this object */
    @Override
    public void close() {
        super.close();
        controller = null;
    }

    /** Responds to a new basin model. */
    @Override
    public void basinCreated(BasinModel bh, Class<?> source) {
        // events raised by the controller itself are ignored
        if (source.getName().compareTo(ExplorerController.class.getName()) == 0) {
            return;
        }

        try {
            // A null controller after close() is logged as a warning.
            controller.addBasin(bh);
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
    }

    /**
     * Responds to a change in the set of locations
     *
     * @param model locations
     * @param source class that raised the event
     */
    @Override
    public void locationsChanged(Set<Location> model, Class<?> source) {
        // Same self-event check as basinCreated, here by class equality rather than by name.
        if (source.equals(ExplorerController.class)) {
            return;
        }

        // A null set is ignored; an empty set still updates the controller with an empty list.
        if (model == null) {
            return;
        }
        // Only location names are passed on, in the set's iteration order.
        List modelString = model.stream().map(Location::getName).collect(Collectors.toList());
        controller.updateLocations(modelString);
    }

    /**
     * Responds to a new compute such as a run specification
     *
     * @param cs new compute object
     * @param source class that raised the event
     */
    @Override
    public void computeCreated(ComputeResult cs, Class<?> source) {
        if (source.getName().compareTo(ExplorerController.class.getName()) == 0) {
            return;
        }

        try {
            // A null compute refreshes all computes instead of adding one.
            if (cs == null) {
                controller.refreshComputes();
            } else if (cs.getKind().equals(ComponentType.RUN)) {
                // Each kind has its own add method; a kind not listed here is ignored.
                controller.addRun(cs.getName());
            } else if (cs.getKind().equals(ComponentType.FORECAST)) {
                controller.addForecast(cs.getName());
            } else if (cs.getKind().equals(ComponentType.TRIAL)) {
                controller.addTrial(cs.getName());
            } else if (cs.getKind().equals(ComponentType.DEPTH_AREA)) {
                controller.addDepthArea(cs.getName());
            } else if (cs.getKind().equals(ComponentType.MONTE_CARLO)) {
                controller.addMonteCarlo(cs.getName());
            } else if (cs.getKind().equals(ComponentType.FREQUENCY_ANALYSIS)) {
                controller.addFrequencyAnalysis(cs.getName());
            } else if (cs.getKind().equals(ComponentType.ENSEMBLE_ANALYSIS)) {
                controller.addEnsembleAnalysis(cs.getName());
            }
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
    }
}
