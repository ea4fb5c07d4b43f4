package hms.tasks;

import hms.ErrorProcessor;
import hms.Hms;
import hms.model.ProjectManager;

import java.util.concurrent.Callable;

/**
 * Copies a project to a target name and path, then adds the copy. flagA defaults to false and
 * flagB to true.
 */
public class ProjectCopyTask implements Callable
{
    public ProjectCopyTask(String sourceName,
            String targetName,
            String path)
    {
        this.sourceName = sourceName;
        this.targetName = targetName;
        this.path = path;
        flagA = false;
        flagB = true;
    }

    public void setFlagA(boolean flagA)
    {
        this.flagA = flagA;
    }

    public void setFlagB(boolean flagB)
    {
        this.flagB = flagB;
    }

    /**
     * Task for copying a project and adding the copy.
     * 
     * @return    success (0) or failure (non-zero)
     * @throws Exception 
     */
    public Integer execute() throws Exception
    {
        try
        {
            ProjectManager manager = Hms.hmsEngine();
            int returnVal = manager.copyProject(sourceName,
                    targetName,
                    path,
                    flagA, flagB);

            // The copy is added only when copyProject returns 0. Any other code is returned
            // unchanged, so callers can see values other than -1.
            if (returnVal == 0)
                returnVal = manager.addProject();
            return returnVal;
        }
        catch (Throwable ex)
        {
            ErrorProcessor.notifyError(ex);
            return -1;
        }
    }

    // Method inherited from the Callable interface.
    @Override
    public Object call() throws Exception
    {
        return execute();
    }

    private String sourceName;      // source project name
    private String targetName;      // target project name
    private String path;            // target project path
    private boolean flagA;
    private boolean flagB;
}   // end of ProjectCopyTask class
