/*
 * Deletes a named depth-area analysis from the current project and passes the manager's result to
 * ModelRegistry.setBasin, naming this class as the source.
 */
package hms.copy;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;

import java.util.concurrent.Callable;

/**
 * 
 * Task for deleting a depth-area analysis instance.
 * 
 *
 */
public class DepthAreaDeleteTask implements Callable {

    /**
     * The name of the depth-area analysis instance.
     */
    private String name;


    /**
     * @param name The name of the depth-area analysis instance.
     */
    public DepthAreaDeleteTask(String name) {
        this.name = name;
    }

    /**
     * Deletes the depth-area analysis instance. Returns 0 on success, otherwise -1.
     */
    public Integer execute() throws Exception {
        try {
            // deleteAnalysis runs first and its result becomes the registry's basin. 0 is returned
            // whenever neither call throws, whatever deleteAnalysis returned; a Throwable gives -1
            // after ErrorProcessor is notified.
            ModelRegistry.setBasin(ModelRegistry.getProject().getDepthAreaAnalysisManager().deleteAnalysis(name, true),
                    DepthAreaDeleteTask.class);
            return new Integer(0);
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
        }
        return new Integer(-1);
    }

    /**
     * For java.util.concurrent.Callable interface
     * 
     * @return java.lang.Object The result of {@link #execute()}.
     * @exception Exception
     */
    @Override
    public Object call() throws Exception {
        return execute();
    }


}
