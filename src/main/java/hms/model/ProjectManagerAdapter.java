package hms.model;

/**
 * Listener of the project manager; it subscribes on construction and close() (or detach())
 * withdraws it. The hooks do nothing, so a subclass overrides the events it handles.
 */
public class ProjectManagerAdapter {
    protected ProjectManager manager;

    public ProjectManagerAdapter(ProjectManager manager) {
        this.manager = manager;
        manager.addListener(this);
    }

    public void close() {
        if (manager != null) {
            manager.removeListener(this);
            manager = null;
        }
    }

    public void detach() {
        close();
    }

    /** A project was added to the list of known projects. */
    public void projectListed(Project p) {}

    /** A project was created. */
    public void projectAdded(Project p) {}

    /** A project was removed (deleted). */
    public void projectRemoved(Project p) {}

    /** A project was opened and is now the current one. */
    public void projectOpened(Project p) {}

    /** The current project was closed. */
    public void projectClosed(Project p) {}

    /** The current project changed (another opened, or none). */
    public void projectChanged(Project p) {}

    /** The list of recent projects changed. */
    public void recentProjectsChanged() {}

    /** The program settings were replaced. */
    public void programSettingsChanged(ProgramSettings settings) {}
}
