/*
 * Creates a depth-area analysis under the given name in the current project and returns its ID, as
 * an Integer from execute or as an Object from call.
 */
package hms.copy;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;

import java.util.concurrent.Callable;

/**
 * 
 * Task for creating a depth-area analysis instance.
 * 
 *
 */
public class DepthAreaIdTask implements Callable {

    /**
     * The name of the depth-area analysis instance.
     */
    private String name;

    /**
     * @param name The name of the depth-area analysis instance.
     */
    public DepthAreaIdTask(String name) {
        this.name = name;
    }

    /**
     * Returns the ID of the depth-area analysis instance added or -1 if there is an error creating it.
     */
    public Integer execute() throws Exception {
        try {
            // The manager's ID is returned unchanged; a Throwable is reported to ErrorProcessor
            // and gives -1, the same value callers treat as a failed creation.
            int id = ModelRegistry.getProject().getDepthAreaAnalysisManager().createAnalysis(name);
            return new Integer(id);
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
        }
        return new Integer(-1);
    }

    /**
     * For java.util.concurrent.Callable interface
     * 
     * @return java.lang.Object The ID number of the newly created instance or -1 if the creation failed.
     * @exception Exception
     */
    @Override
    public Object call() throws Exception {
        return execute();
    }


}
