/*
 * Sets the note of one pattern inside a named depth-area analysis, looked up through the current
 * project's DepthAreaAnalysisManager. Callers set key and value, then run execute directly or
 * through call, for example from an ExecutorService.
 */
package hms.copy;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;
import hms.model.deptharea.PatternRecord;

import java.util.concurrent.Callable;

/**
 * 
 * Task for changing the note of a given depth-area analysis pattern.
 * 
 *
 */
public class DepthAreaNoteTask implements Callable {

    /**
     * The name of the depth-area analysis instance that contains the pattern being edited.
     */
    private String name;

    /**
     * The name of the pattern being edited.
     */
    private String key;

    /**
     * The new value of the pattern note.
     */
    private String value;

    /**
     * 
     * @param name The name of the depth-area analysis instance that contains the pattern being edited.
     */
    public DepthAreaNoteTask(String name) {
        this.name = name;
        this.key = "";
        this.value = "";
    }


    /**
     * 
     * @param key The name of the pattern being edited.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * 
     * @param value The new value of the pattern note.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Executes the task. Returns 0 on success, otherwise -1.
     */
    public Integer execute() throws Exception {
        try {
            // The pattern is found by analysis name and key each time execute runs, so setKey
            // affects only later runs. A missing pattern returns -1 without any error report.
            PatternRecord pattern = ModelRegistry.getProject().getDepthAreaAnalysisManager().findPattern(name, this.key);
            Integer returnCode = null;

            if (pattern != null) {
                pattern.setNote(this.value);
                returnCode = new Integer(0);
            } else {
                returnCode = new Integer(-1);
            }
            return returnCode;
        } catch (Throwable t) {
            // Any Throwable, including one from the lookup, is passed to ErrorProcessor and the
            // method falls through to -1, so the code alone does not tell a missing pattern from a
            // failure.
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
