package hms.tasks;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;
import hms.model.optimization.OptimizationEntry;
import hms.model.optimization.OptimizationManager;

import java.util.concurrent.Callable;

public class OptimizationFlagTask implements Callable
{
    public OptimizationFlagTask(String name, boolean flag)
    {
        this.name = name;
        this.flag = flag;
    }

   /**
    * Sets the flag of an optimization entry.
    *
    * @return    success (0) or failure (-1)
    * @throws Exception 
    */
    public Integer execute() throws Exception
    {
        try
        {
            OptimizationManager dataManager = ModelRegistry.getInstance().getOptimizationManager();
            OptimizationEntry entry = dataManager.getEntry(name);
            // If setFlag returns false, the result is -1. If getEntry returns null, the
            // NullPointerException from this call is reported and also gives -1.
            return entry.setFlag(flag) ? 0 : -1;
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

    private String name;                    // name of optimization entry
    private boolean flag;                   // new flag value
}   // end of OptimizationFlagTask class
