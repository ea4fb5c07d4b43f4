/*
 * Saves the managed project under a new name in three steps. prepareSave decides whether saving
 * may go on. saveAs copies from fromName to toName between two notes sent to the display list,
 * each stamped with the current time. finishSave is then told whether the save ran.
 */
package hms.copy;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ProjectManager;

import java.util.concurrent.Callable;

public class ProjectSaveTask implements Callable {
    private ProjectManager manager;
    private boolean force;
    private String fromName;
    private String toName;

    public ProjectSaveTask(ProjectManager manager, boolean force, String fromName, String toName) {
        this.manager = manager;
        this.force = force;
        this.fromName = fromName;
        this.toName = toName;
    }

    public Integer execute() throws Exception {
        try {
            int code = manager.prepareSave(force);
            // Only a zero code lets saveAs run. Any other value skips it, reaches finishSave as
            // false and is returned unchanged; for example, a code of 3 gives finishSave(false)
            // and a result of 3.
            boolean success = (code == 0);
            if (success) {
                Object[] args = new Object[2];
                HecTime now = new HecTime(10);
                now.setCurrent();
                args[0] = fromName;
                args[1] = now.toString();
                ErrorProcessor.notifyError(16162,args,
                        ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                manager.saveAs(fromName, toName);
                // The same args array is reused: args[0] stays fromName, while args[1] is
                // overwritten with the time read after saveAs returns.
                now.setCurrent();
                args[1] = now.toString();
                ErrorProcessor.notifyError(16163,args,
                        ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            }

            manager.finishSave(success);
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
