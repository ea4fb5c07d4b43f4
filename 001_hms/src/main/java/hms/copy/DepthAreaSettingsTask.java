/*
 * Applies a key, value and timeout to the record of a named depth-area analysis, found through the
 * current project's DepthAreaAnalysisManager. execute can be run directly or through call; it
 * returns 0 when the record was found and updated, and -1 otherwise.
 */
package hms.copy;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;
import hms.model.deptharea.PatternRecord;

import java.util.concurrent.Callable;

/**
 * 
 * Task for changing the parameters associated with a given depth-area analysis
 * instance.
 * 
 *
 */
public class DepthAreaSettingsTask implements Callable {

    /**
     * The name of the depth-area analysis instance being edited.
     */
    private String name;

    /**
     * The key applied to the record.
     */
    private String key;

    /**
     * The value applied to the record.
     */
    private String value;

    /**
     * The timeout applied to the record. Defaults to 60.
     */
    private int timeoutSeconds;

    /**
     * 
     * @param name The name of the depth-area analysis instance being edited.
     */
    public DepthAreaSettingsTask(String name) {
        this.name = name;
        this.key = "";
        this.value = "";
        // No setter changes timeoutSeconds, so every run applies 60.
        this.timeoutSeconds = 60;
    }


    /**
     * 
     * @param key The key applied to the record.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * 
     * @param value The value applied to the record.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Executes the task. Returns 0 on success, otherwise -1.
     */
    public Integer execute() throws Exception {
        try {
            // The record is looked up by analysis name alone; key is written to the record rather
            // than used for the lookup.
            PatternRecord pattern = ModelRegistry.getProject().getDepthAreaAnalysisManager().findAnalysisRecord(name);

            Integer returnCode = null;
            if (pattern == null) {
                returnCode = new Integer(-1);
            } else {
                // The three setters run in this order; if one throws, the earlier ones have
                // already taken effect, and the task returns -1 after ErrorProcessor is notified.
                pattern.setKey(key);
                pattern.setValue(value);
                pattern.setTimeout(timeoutSeconds);
                returnCode = new Integer(0);
            }
            return returnCode;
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
