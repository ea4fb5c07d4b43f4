/*
 * Makes a named optimization entry the registry's current compute specification and passes this
 * task's class along with it. execute looks the entry up through the optimization manager; call
 * delegates to execute for executor use.
 */
package hms.tasks;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;
import hms.model.element.ComputeResult;
import hms.model.optimization.OptimizationEntry;
import hms.model.optimization.OptimizationManager;

import java.util.concurrent.Callable;

public class OptimizationOpenTask implements Callable
{
    public OptimizationOpenTask(String name)
    {
        this.name = name;
    }

    /**
     * Opens an optimization entry.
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
            // If the entry does not implement ComputeResult, the cast throws ClassCastException.
            // The catch reports it and returns -1.
            ModelRegistry.setComputeSpecification((ComputeResult) entry, OptimizationOpenTask.class);
            return 0;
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

    private String name;            // name of of optimization entry
}   // end of OptimizationOpenTask class
