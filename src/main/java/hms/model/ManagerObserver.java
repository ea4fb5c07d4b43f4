package hms.model;

/**
 * An observer of one of the project's compute managers (forecasts, optimization trials,
 * uncertainty analyses): registered with its manager when made, until detach.
 */
public interface ManagerObserver {
    /** Stops hearing from the manager. */
    void detach();
}
