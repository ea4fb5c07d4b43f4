package hms.core;

import hms.model.project.Project3;

/**
 * A listener on the result events of a results context: it registers itself when made and stays
 * registered until release. Each event does nothing unless a subclass overrides it.
 */
public abstract class ProjectListenerBase {

    private ResultsContext context;

    protected ProjectListenerBase(ResultsContext context) {
        this.context = context;
        context.addListener(this);
    }

    /** Stops hearing from the context; a second call does nothing. */
    public void release() {
        if (context != null) {
            context.removeListener(this);
            context = null;
        }
    }

    public void onProjectRefresh(Project3 project) {
    }

    public void onProjectToggle(Project3 project, boolean isShowing) {
    }

    public void onSeriesToggle(Project3 project, String name, String label, boolean isShowing) {
    }
}
