package hms.tasks;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;

import java.util.concurrent.Callable;

public class MonteCarloDeleteTask implements Callable
{
    public MonteCarloDeleteTask(String name)
    {
        this.name = name;
    }

   /**
    * Removes a Monte Carlo entry.
    * 
    * @return    result of the removal, or failure (-1)
    * @throws Exception 
    */
    public Integer execute() throws Exception
    {
        try
        {
            // Returns the manager's removal code unchanged. -1 is also used when an exception is
            // caught.
            return ModelRegistry.getInstance().getMonteCarloManager().removeEntry(name);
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

    private String name;                // name of Monte Carlo entry
}   // end of MonteCarloDeleteTask class
