package hms.tasks;

import hms.ErrorProcessor;
import hms.Hms;

import java.util.concurrent.Callable;

public class ProjectDeleteTask implements Callable
{
    public ProjectDeleteTask(boolean flagA,
            boolean flagB)
    {
        this.flagA = flagA;
        this.flagB = flagB;
    }

    /**
     * Task for deleting a project.
     *
     * @return    result of the deletion, or failure (-1)
     * @throws Exception 
     */
    public Integer execute() throws Exception
    {
        try
        {
            // The engine's deletion code is returned unchanged. -1 also stands for an exception
            // caught below.
            return Hms.hmsEngine().deleteProject(flagA,flagB);
        }
        catch (Throwable ex)
        {
            ErrorProcessor.notifyError(ex);
            return -1;
        }
    }

    @Override
    public Object call() throws Exception
    {
        return execute();
    }

    private boolean flagA;
    private boolean flagB;
}   // end of ProjectDeleteTask class
