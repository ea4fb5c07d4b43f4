package hms.core;

import hms.model.project.Project3;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Where the result views of the program hear about the computes they show: a compute's results
 * were refreshed, a compute's results or one element's series were shown or hidden. Each
 * registered listener is told of every event, in the order they registered.
 */
public class ResultsContext {

    private final List<ProjectListenerBase> listeners = new CopyOnWriteArrayList<ProjectListenerBase>();

    public void addListener(ProjectListenerBase listener) {
        listeners.add(listener);
    }

    public void removeListener(ProjectListenerBase listener) {
        listeners.remove(listener);
    }

    /** The compute's results were computed or read again. */
    public void fireProjectRefresh(Project3 project) {
        for (ProjectListenerBase l : listeners) {
            l.onProjectRefresh(project);
        }
    }

    /** The compute's results are to be shown (true) or hidden. */
    public void fireProjectToggle(Project3 project, boolean isShowing) {
        for (ProjectListenerBase l : listeners) {
            l.onProjectToggle(project, isShowing);
        }
    }

    /** The series of the compute's element (by name and label) are to be shown (true) or hidden. */
    public void fireSeriesToggle(Project3 project, String name, String label, boolean isShowing) {
        for (ProjectListenerBase l : listeners) {
            l.onSeriesToggle(project, name, label, isShowing);
        }
    }
}
