/*
 * Writes a new note to a pattern of a named depth-area analysis. The analysis name and pattern key
 * are fixed at construction and the value is set later, so execute succeeds only once setValue has
 * supplied a non-null value.
 */
package hms.copy;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;
import hms.model.deptharea.PatternRecord;

import java.util.concurrent.Callable;

/**
 * 
 * Task for updating a depth-area analysis pattern.
 * 
 *
 */
public class DepthAreaUpdateTask implements Callable {

    /**
     * The name of the depth-area analysis instance containing the pattern being edited.
     */
    private String name;

    /**
     * The name of the analysis pattern being edited.
     */
    private String key;

    /**
     * The new value for the pattern. The task fails while this is null.
     */
    private String value;

    /**
     * 
     * @param name The name of the depth-area analysis instance.
     * @param key The name of the analysis pattern being edited.
     */
    public DepthAreaUpdateTask(String name, String key) {
        this.name = name;
        this.key = key;
        this.value = null;

    }


    /**
     * 
     * @param value The new value for the pattern.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Executes the task. Returns 0 on success, otherwise -1.
     */
    public Integer execute() throws Exception {
        try {
            // The lookup goes through findPatternRecord by analysis name and key, and the value is
            // then written with setNote.
            PatternRecord pattern = ModelRegistry.getProject().getDepthAreaAnalysisManager().findPatternRecord(name, key);

            Integer returnCode = null;

            // A missing pattern and a null value both return -1 without notifying ErrorProcessor;
            // for example, running before setValue yields -1 even when the pattern exists. Thrown
            // errors are reported and also give -1.
            if (pattern != null && this.value != null) {
                pattern.setNote(this.value);
                returnCode = new Integer(0);
            } else {
                returnCode = new Integer(-1);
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
