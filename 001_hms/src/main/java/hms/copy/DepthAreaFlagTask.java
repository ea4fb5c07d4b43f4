/*
 * Makes a named depth-area analysis the selected one in the current project and sets whether it is
 * active, returning the code from setActive.
 */
package hms.copy;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;
import hms.model.deptharea.DepthAreaAnalysisManager;

import java.util.concurrent.Callable;

/**
 * 
 * Task for selecting a depth-area analysis instance and changing whether it is active.
 * 
 *
 */
public class DepthAreaFlagTask implements Callable {

    /**
     * The name of the depth-area analysis instance to be flagged / un-flagged.
     */
    private String name;

    /**
     * True if the instance is to become active, false otherwise.
     */
    private boolean enabled;

    /**
     * @param name The name of the depth-area analysis instance being designated.
     * @param enabled True if the instance is to become active, false otherwise.
     */
    public DepthAreaFlagTask(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    /**
     * @return The return code of changing the status, or -1 if an error occurs.
     */
    public Integer execute() throws Exception {
        try {
            DepthAreaAnalysisManager manager = ModelRegistry.getProject().getDepthAreaAnalysisManager();
            // Selection must come first, because setActive is applied to whatever
            // getSelectedAnalysis returns after selectAnalysis, not to a lookup by name.
            manager.selectAnalysis(this.name, true);
            // The int code from setActive is boxed and returned unchanged; only a Throwable, which
            // is reported to ErrorProcessor, forces -1.
            int returnCode = manager.getSelectedAnalysis().setActive(this.enabled);
            return new Integer(returnCode);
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
