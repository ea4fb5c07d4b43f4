package hms.gui.explorer;

import hms.model.basin.BasinElement2;
import hms.model.basin.ElementAdapter;
import hms.model.basin.ReservoirElement;
import hms.model.basin.reservoir.RouteChange;
import hms.model.basin.reservoir.SedimentMethod;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class that listens for events from a reservoir element and makes changes in the GUI view accordingly.
 */
class ExplorerBasinListener extends ElementAdapter {
    /** controller object */
    private ExplorerController controller;

    /**
     * Creates a new instance of this class.
     *
     * @param controller controller object
     * @param reservoir reservoir basin element
     */
    ExplorerBasinListener(ExplorerController controller, ReservoirElement reservoir) {
        super(reservoir);
        this.controller = controller;
    }

    /** Disconnect from notifying object. */
    @Override
    public void close() {
        super.close();
        controller = null;
    }

    /**
     * Returns the name of the basin element
     *
     * @return element name
     */
    protected String getKeyName() {
        // Name of the reservoir element given to the constructor.
        return super.getElement().getName();
    }

    /**
     * Returns the name of the basin holding the element
     *
     * @return name of basin
     */
    protected String getNodeName() {
        // The constructor takes a ReservoirElement, so this cast holds for the element passed in.
        ReservoirElement re = (ReservoirElement) super.getElement();
        return re.getBasin().name();
    }

    /**
     * Responds to a route change of the reservoir.
     *
     * @param se reservoir route event
     */
    @Override
    public void routeChanged(RouteChange se) {

        try {
            // Route changes refresh the whole reservoir by basin and element name; a null
            // controller after close() is logged.
            BasinElement2 bem = (BasinElement2) this.element;
            controller.refreshReservoir(bem.getBasin().name(), bem.getName());
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
    }

    /**
     * Responds to a change in the sediment method of the reservoir
     *
     * @param se sediment method
     */
    @Override
    public void sedimentMethodChanged(SedimentMethod se) {

        // Sediment changes refresh only the reservoir route entry and are skipped silently after
        // close().
        if (controller != null) {
            controller.refreshReservoirRoute(getNodeName(), getKeyName());
        }
    }

    /** Responds to a reservoir route parameter change event. */
    @Override
    public void routeParametersChanged() {

        try {
            // Same full reservoir refresh as routeChanged.
            BasinElement2 bem = (BasinElement2) this.element;
            controller.refreshReservoir(bem.getBasin().name(), bem.getName());
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
    }
}
