package hms.tasks;

import hms.ErrorProcessor;
import hms.Hms;
import hms.model.data.ModelRegistry;

import java.util.concurrent.Callable;

public class ProjectCreateTask implements Callable
{
    public ProjectCreateTask(String name,
            String path,
            String description,
            int id)
    {
        this.name = name;
        this.path = path;
        this.description = description;
        this.id = id;
    }

    /**
     * Task for the creation of a new HMS project
     *
     * @return    success (0) or failure (-1)
     * @throws Exception 
     */
    public Integer execute() throws Exception
    {
        try
        {
            if (Hms.hmsEngine().createProject(name, path, description) != null)
            {
                // The ID is set only after createProject returns a non-null result. A null result
                // gives -1 without an error report.
                ModelRegistry.getProject().setId(id);
                return 0;
            }
            else
                return -1;
        }
        catch (Throwable ex)
        {
            ErrorProcessor.notifyError(ex);
        }
        // Reached only after an exception, because both branches in the try return.
        return -1;
    }

    @Override
    public Object call() throws Exception
    {
        return execute();
    }

    private String name;            // project name
    private String path;            // project path
    private String description;     // project description
    private int id;                 // project ID
}   // end of ProjectCreateTask class
