package hms.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The request to stop the compute that is running: the user's cancel sets it, the met methods and
 * elements test it between steps (isSet, isAborted) and end the run, and the next compute clears
 * it. One flag serves the whole program.
 */
public class AbortFlag {

    private static volatile boolean aborted;

    /** Asks the running compute to stop. */
    public static void abort() {
        aborted = true;
    }

    /** Clears the request, before a compute starts. */
    public static void clear() {
        aborted = false;
    }

    /** Whether the running compute was asked to stop. */
    public static boolean isSet() {
        return aborted;
    }

    public static boolean isAborted() {
        return isSet();
    }

    /** Listeners told of this element's renames (see {@link AbstractParameterListener}). */
    private final List<AbstractParameterListener> parameterListeners =
            new CopyOnWriteArrayList<>();

    void addParameterListener(AbstractParameterListener listener) {
        parameterListeners.add(listener);
    }

    void removeParameterListener(AbstractParameterListener listener) {
        parameterListeners.remove(listener);
    }

    /** Tells the listeners that this element was renamed. */
    public void fireNameChanged(String oldName, String newName) {
        for (AbstractParameterListener l : parameterListeners) {
            l.onNameChanged(oldName, newName);
        }
    }
}
