package hms.tasks;

import hms.ErrorProcessor;
import hms.model.Project;

import java.util.concurrent.Callable;

/**
 * Reads the stored result of a named run, optimization, depth-area analysis or forecast from a
 * project.
 */
public class ProjectResultTask implements Callable
{
    public ProjectResultTask(Project project, String name, int kind)
    {
        this.project = project;
        this.name = name;
        this.kind = kind;
    }

   /**
    * Gets the result of a run, optimization, depth-area analysis or forecast.
    * 
    * @return    entry result, failure (-1) or unknown kind (-2)
    * @throws Exception 
    */
    public Integer execute() throws Exception
    {
        // An unknown kind gives -2, kept apart from -1. -1 means an exception, including a
        // NullPointerException when a lookup returns null.
        try
        {
            // kind: 0 run, 1 optimization, 2 depth-area analysis, 3 forecast
            if (kind == 0)
                return project.getRunManager().getRun(name).getResult();
            else if (kind == 1)
                return project.getOptimizationManager().getEntry(name).getResult();
            else if (kind == 2)
                return project.getDepthAreaAnalysisManager().getAnalysis(name, false).getResult();
            else if (kind == 3)
                return project.getForecastManager().getEntry(name).getResult();
            else
                return -2;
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

    private Project project;            // project
    private String name;                // entry name: run, optimization, depth-area analysis, etc...
    private int kind;                   // entry type
}   // end of ProjectResultTask
