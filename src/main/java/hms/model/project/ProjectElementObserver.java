package hms.model.project;

/**
 * An observer of one element of the project (an analysis ...), registered with it when made and
 * until detach.
 */
public abstract class ProjectElementObserver {
    /** Stops hearing from the element. */
    public abstract void detach();
}
