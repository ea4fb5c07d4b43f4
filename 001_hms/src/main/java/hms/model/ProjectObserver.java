/*
 * Base for project listeners. The constructor subscribes the new object to the given
 * ProjectManager at once, and detach withdraws that subscription. Every notification method is an
 * empty hook, so a subclass overrides only the events it handles.
 */
package hms.model;

import hms.model.project.NamedItem;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
   The base class for objects that are notified of changes in a project.
   It registers itself with its project manager on construction.
*/
public class ProjectObserver
{
    private static final Logger LOGGER = Logger.getLogger(ProjectObserver.class.getName());

    protected ProjectManager manager;

    public ProjectObserver(ProjectManager sub)
    {
        this.manager = sub;
        this.manager.registerObserver(this);
    }

    /**
       Withdraws the subscription of this observer from its manager.
    */
    public void detach()
    {
        try
        {
            // A second call finds manager null. The resulting NullPointerException is caught and
            // logged rather than thrown, so detach may safely be called more than once.
            this.manager.unregisterObserver(this);
            this.manager = null;
        }
        catch(NullPointerException ex)
        {
			LOGGER.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    public void onProjectOpened(Project project) {}

    public void onItemsChanged(ArrayList<NamedItem> items) {}

    public void onEventFired(GridListener event) {}

    public void onProjectSaved(Project project) {}

    public void onProjectClosed(Project project) {}

    public void onProjectChanged(Project project) {}

    public void onProjectCreated(Project project) {}

    /** Hook for an observer that drives a controller: it lets go of it (it stays registered until detach). */
    public void clearController() {}
}
