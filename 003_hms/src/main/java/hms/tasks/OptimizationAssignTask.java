package hms.tasks;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;
import hms.model.optimization.OptimizationEntry;
import hms.model.optimization.OptimizationManager;

import java.util.concurrent.Callable;

/**
 * Copies one optimization entry under a new name and can also set the copy's value.
 */
public class OptimizationAssignTask implements Callable
{
    public OptimizationAssignTask(String sourceName, String targetName)
    {
        this.sourceName = sourceName;
        this.targetName = targetName;
        // Null means no value is written to the copy. An empty string would still be written.
        value = null;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Copies an optimization entry and sets the value of the copy.
     * 
     * @return    success (0) or failure (-1)
     * @throws Exception 
     */
    public Integer execute() throws Exception
    {
        try
        {
            boolean success;
            OptimizationManager dataManager = ModelRegistry.getInstance().getOptimizationManager();
            
            // first copy the entry
            success = dataManager.copyEntry(sourceName, targetName);
            if (!success)
                return -1;
            
            // next set the value and quit
            if (success && (value != null))
            {
                OptimizationEntry entry = dataManager.getEntry(targetName);
                entry.setValue(value);
            }
        }
        catch (Throwable ex)
        {
            ErrorProcessor.notifyError(ex);
            return -1;
        }
        return 0;   
    }

    // Method inherited from the Callable interface.
    @Override
    public Object call() throws Exception
    {
        return execute();
    }

    private String sourceName;      // optimization entry to copy
    private String targetName;      // name to give to new optimization entry
    private String value;           // optimization value
}   // end of OptimizationAssignTask class
