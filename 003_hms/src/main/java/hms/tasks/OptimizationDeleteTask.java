package hms.tasks;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;
import hms.model.optimization.OptimizationManager;

import java.util.concurrent.Callable;

public class OptimizationDeleteTask implements Callable
{
    public OptimizationDeleteTask(String name)
    {
        this.name = name;
    }

   /**
    * Removes an optimization entry.
    * 
    * @return    result of the removal, or failure (-1)
    * @throws Exception 
    */
    public Integer execute() throws Exception
    {
        try
        {
            OptimizationManager dataManager = ModelRegistry.getInstance().getOptimizationManager();
            // The manager's removal code is returned unchanged, so values other than 0 and -1 can
            // reach the caller. -1 is also used for exceptions.
            return dataManager.removeEntry(name);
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

    private String name;                // name of optimization entry
}   // end of OptimizationDeleteTask class
