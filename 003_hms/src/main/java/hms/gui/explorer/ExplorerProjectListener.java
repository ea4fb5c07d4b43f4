package hms.gui.explorer;

import hms.model.Project;
import hms.model.ProjectAdapter;
import hms.model.basin.BasinModel;
import hms.model.met.MetProxy;
import hms.model.project.ControlHandle;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Class that listens for events from a Project object and makes
 * changes in the GUI view accordingly.
 */
class ExplorerProjectListener extends ProjectAdapter {
    /** gui controller object */
    ExplorerController controller;

    /**
     * Constructor
     *
     * @param proj project being listened to
     * @param ec controller
     */
    ExplorerProjectListener(Project proj,
            ExplorerController ec) {
        super(proj);
        controller = ec;
    }

    /** Responds to the listener being deactivated. */
    @Override
    public void close() {
        super.close();
        // After this the controller is null; handlers that use it then fail into their catch.
        controller = null;
    }

    /**
     * Responds to a basin being opened.
     *
     * @param pbh proxy to new basin
     */
    @Override
    public void basinOpened(BasinModel pbh) {

        try {
            // The node is added later on the Swing event thread; the catch covers only creating
            // and queuing the task.
            SwingUtilities.invokeLater(
                    new AddBasinNodeTask(pbh.getName(), pbh.getName()));
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(
                    Level.WARNING, npe, npe::getMessage);
        }
    }

    /**
     * Responds to a basin being renamed
     *
     * @param oldName name of basin before change
     * @param newName name of basin after change
     */
    @Override
    public void basinRenamed(String oldName,
            String newName) {

        try {
            // Old name first, then new.
            SwingUtilities.invokeLater(
                    new RenameBasinNodeTask(oldName, newName));
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(
                    Level.WARNING, npe, npe::getMessage);
        }
    }

    /**
     * Responds to a basin being closed.
     *
     * @param basinName name of basin that was closed
     */
    @Override
    public void basinClosed(String basinName) {

        try {
            // The controller closes the basin at once; node removal is queued for the event thread
            // afterwards. A null controller is swallowed here without a log entry, unlike the open
            // and rename handlers.
            controller.closeBasin(basinName);
            SwingUtilities.invokeLater(
                    new RemoveBasinNodeTask(basinName));
        } catch (NullPointerException npe) {
        }
    }

    /**
     * Responds to a met being opened.
     *
     * @param pmh proxy to new met model
     */
    @Override
    public void metOpened(MetProxy pmh) {

        try {
            // Only the met name is handed to the task, not the handle.
            SwingUtilities.invokeLater(
                    new AddMetNodeTask(pmh.getName()));
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(
                    Level.WARNING, npe, npe::getMessage);
        }
    }

    /**
     * Responds to a met being renamed
     *
     * @param oldName met old name
     * @param newName met new name
     */
    @Override
    public void metRenamed(String oldName,
            String newName) {

        try {
            SwingUtilities.invokeLater(
                    new RenameMetNodeTask(oldName, newName));
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(
                    Level.WARNING, npe, npe::getMessage);
        }
    }

    /**
     * Responds to a met being closed
     *
     * @param metName name of met that was closed
     */
    @Override
    public void metClosed(String metName) {

        try {
            // Same order as basinClosed: controller first, node removal queued afterwards, and
            // failures swallowed silently.
            controller.closeMet(metName);
            SwingUtilities.invokeLater(
                    new RemoveMetNodeTask(metName));
        } catch (NullPointerException npe) {
        }
    }

    /**
     * alert listener that a control model is closed
     *
     * @param control control model that is closed
     */
    @Override
    public void controlClosed(ControlHandle control) {

        try {
            // The control is closed, then computes using it are removed; no node task is queued
            // here, only in controlRemoved.
            controller.closeControl(
                    control.name());
            controller
                    .removeControlComputes(
                            control.name());
        } catch (NullPointerException npe) {
        }
    }

    /**
     * alert listener that a control model is opened
     *
     * @param control control model that is opened
     */
    @Override
    public void controlOpened(ControlHandle control) {

        try {
            SwingUtilities.invokeLater(
                    new AddControlNodeTask(control.name(), control.name()));
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(
                    Level.WARNING, npe, npe::getMessage);
        }
    }

    /**
     * alert listener that a control model is renamed
     *
     * @param oldGageName old control name
     * @param newGageName new control name
     */
    @Override
    public void controlRenamed(String oldGageName,
            String newGageName) {

        try {
            // Old name first, then new.
            SwingUtilities.invokeLater(
                    new RenameControlNodeTask(oldGageName, newGageName));
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(
                    Level.WARNING, npe, npe::getMessage);
        }
    }

    /**
     * alert listener that a control model is removed
     *
     * @param gageName control model that is removed
     */
    @Override
    public void controlRemoved(String gageName) {

        try {
            SwingUtilities.invokeLater(
                    new RemoveControlNodeTask(gageName));
        } catch (NullPointerException npe) {
            Logger.getAnonymousLogger().log(
                    Level.WARNING, npe, npe::getMessage);
        }
    }
}
