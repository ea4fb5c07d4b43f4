package hms.gui.explorer;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectManagerAdapter;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listens for project manager events
 */
class ExplorerProjectManagerListener extends ProjectManagerAdapter {
    /** gui controller object */
    ExplorerController controller;

    /**
     * Initializes new instance of the class.
     *
     * @param pmAdaptee project manager being monitored
     * @param ec controller
     */
    ExplorerProjectManagerListener(ProjectManager pmAdaptee,
            ExplorerController ec) {
        super(pmAdaptee);
        controller = ec;
    }

    /** Responds to the listener being deactivated. */
    @Override
    public void close() {
        // Unlike the other explorer listeners, close() keeps the controller reference.
        super.close();
    }

    /**
     * Responds to a project added to the project list.
     *
     * @param p project added to the list
     */
    @Override
    public void projectListed(Project p) {

        try {
            // Listing a project makes it the controller's project.
            controller.setProject(p);
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(
                    Level.WARNING, ex, ex::getMessage);
        }
    }

    /**
     * respond to a project added to the manager
     *
     * @param p project added to manager
     */
    @Override
    public void projectAdded(Project p) {

        try {
            // Additions and removals both refresh the whole project list rather than editing one
            // entry.
            controller.refreshProjects();
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(
                    Level.WARNING, ex, ex::getMessage);
        }
    }

    /**
     * respond to project being removed from manager
     *
     * @param p project being removed
     */
    @Override
    public void projectRemoved(Project p) {

        try {
            controller.refreshProjects();
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(
                    Level.WARNING, ex, ex::getMessage);
        }
    }

    /**
     * respond to project being opened
     *
     * @param p project being opened
     */
    @Override
    public void projectOpened(Project p) {

        try {
            // Selection is by project name; a null project or controller is logged as a warning.
            controller.selectProject(p.name());
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(
                    Level.WARNING, ex, ex::getMessage);
        }
    }
}
