package hms.gui.explorer;

import hms.model.core.CoreAdapter;
import hms.model.core.CoreModel;
import hms.model.forecast.ForecastEntry;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listens for core events.
 */
class ExplorerCoreListener extends CoreAdapter {
    /** gui controller object */
    private ExplorerController controller;

    /**
     * Creates a new instance of this class.
     *
     * @param core core data object
     * @param controller gui controller object
     */
    ExplorerCoreListener(CoreModel core,
            ExplorerController controller) {
        super(core);
        this.controller = controller;
    }

    /** Closes this object and detaches it from its owning object. */
    @Override
    public void close() {
        super.close();
        // After this the controller is null; each handler's catch turns a late event into a logged
        // warning.
        controller = null;
    }

    /**
     * Responds to an entry being added to the core.
     *
     * @param ie core entry
     */
    @Override
    public void entryAdded(ForecastEntry ie) {
        try {
            // The entry is registered with the controller before its node is added.
            controller.addCoreEntry(ie.getName());
            controller.addCoreEntryNode(ie.getName());
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
    }

    /**
     * Responds to an entry being removed from the core.
     *
     * @param ie core entry
     */
    @Override
    public void entryRemoved(ForecastEntry ie) {
        try {
            // The controller record is removed before the node.
            controller.removeCoreEntry(ie.getName());
            controller.removeCoreEntryNode(ie.getName());
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
    }

    /**
     * Responds to an element being added to a core entry.
     *
     * @param ie core entry
     * @param name name of element added
     */
    @Override
    public void elementAdded(ForecastEntry ie, String name) {
        try {
            // Element name comes first, then the owning entry's name.
            controller.addCoreElement(name, ie.getName());
            controller.addCoreElementNode(name, ie.getName());
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
    }

    /**
     * Responds to an element being removed from a core entry.
     *
     * @param ie core entry
     * @param name name of element removed
     */
    @Override
    public void elementRemoved(ForecastEntry ie, String name) {
        try {
            // Argument order here is entry name, then element name, the reverse of elementAdded;
            // only the controller call is made, with no separate node call.
            controller.removeCoreElement(ie.getName(), name);
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
        }
    }
}
