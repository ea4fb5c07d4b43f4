/*
 * Asks the engine to delete its project as a Callable, with two flags choosing whether files and
 * records are deleted as well.
 */
package hms.copy;

import hms.ErrorProcessor;
import hms.Hms;

import java.util.concurrent.Callable;

public class ProjectDeleteTask implements Callable {
    private boolean deleteFiles;
    private boolean deleteRecords;

    public ProjectDeleteTask(boolean deleteFiles, boolean deleteRecords) {
        this.deleteFiles = deleteFiles;
        this.deleteRecords = deleteRecords;
    }

    public Integer execute() throws Exception {
        try {
            int code = Hms.hmsEngine().deleteProject(deleteFiles, deleteRecords);
            // The engine's code is passed back as is; only a thrown Throwable is reported and
            // turned into -1.
            return new Integer(code);
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
            return new Integer(-1);
        }
    }
    @Override
    public Object call() throws Exception {
        return execute();
    }
}
