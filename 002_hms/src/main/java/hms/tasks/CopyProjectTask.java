package hms.tasks;

import hms.ErrorProcessor;
import hms.Hms;
import hms.model.ProjectManager;

import java.util.concurrent.Callable;

/**
 * Task that makes a copy of a project and adds it when the copy succeeds.
 */
public class CopyProjectTask implements Callable {
    private String sourceName;
    private String newName;
    private String directory;
    private boolean overwrite;

    public CopyProjectTask(String sourceName, String newName, String directory) {
        this.sourceName = sourceName;
        this.newName = newName;
        this.directory = directory;
        overwrite = false;
    } // CopyProjectTask()

    /**
     * Must be called before execute or call to affect the copy.
     */
    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    /**
     * Completes the copy operation of the project
     * @return the result of adding the project when the copy returned 0, else the copy result; -1 on error
     * @throws Exception errors are reported to the ErrorProcessor instead of being thrown
     */
    public Integer execute() throws Exception {
        try {
            ProjectManager manager = Hms.hmsEngine();
            int result = manager.copyProject(sourceName, newName, directory, overwrite);
            // The project is added only when the copy returned 0. Any other copy result is
            // returned unchanged.
            if (result == 0) {
                result = manager.addProject();
            }
            return new Integer(result);
        } catch (Throwable throwable) {
            // Errors are reported here instead of thrown, so -1 can come from a failure or from
            // copyProject itself.
            ErrorProcessor.notifyError(throwable);
        }
        return new Integer(-1);
    } // execute()

    @Override
    public Object call() throws Exception { return execute(); } // call

} // CopyProjectTask
