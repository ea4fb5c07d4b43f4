package hms.tasks;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;
import hms.model.montecarlo.MonteCarloEntry;
import hms.model.montecarlo.MonteCarloManager;

import java.util.concurrent.Callable;

/**
 * Copies a Monte Carlo entry under a new name and can also set the copy's value.
 */
public class MonteCarloAssignTask implements Callable
{
    public MonteCarloAssignTask(String sourceName, String targetName)
    {
        this.sourceName = sourceName;
        this.targetName = targetName;
        // Null means no value is written to the copy. Only a non-null value is written.
        value = null;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

   /**
    * Copies a Monte Carlo entry and sets the value of the copy.
    * 
    * @return    success (0) or failure (-1)
    * @throws Exception 
    */
    public Integer execute() throws Exception
    {
        try
        {
            MonteCarloManager dataManager = ModelRegistry.getInstance().getMonteCarloManager();
            boolean success = dataManager.copyEntry(sourceName, targetName);
            // A failed copy returns -1 here without an error report.
            if (!success)
                return -1;
            if (success && (value != null))
            {
                MonteCarloEntry entry = dataManager.getEntry(targetName);
                entry.setValue(value);
            }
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

    private String sourceName;      // Monte Carlo entry to copy
    private String targetName;      // name to give new Monte Carlo entry
    private String value;           // Monte Carlo value
}   // end of MonteCarloAssignTask class
