/*
 * Runs a named Monte Carlo entry taken from the registry's manager and maps the outcome to 0 or
 * -1; call delegates to execute.
 */
package hms.tasks;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;
import hms.model.montecarlo.MonteCarloEntry;
import hms.model.montecarlo.MonteCarloManager;

import java.util.concurrent.Callable;

public class MonteCarloRunTask implements Callable
{
    public MonteCarloRunTask(String name)
    {
        this.name = name;
    }

   /**
    * Runs a Monte Carlo entry.
    * 
    * @return    success (0) or failure (-1)
    * @throws Exception 
    */
    public Integer execute() throws Exception
    {
        try
        {
            MonteCarloManager dataManager =
                    ModelRegistry.getInstance().getMonteCarloManager();
            MonteCarloEntry entry = dataManager.getEntry(name);
            // The run gets null, null and false. Any non-null return counts as success and a null
            // return as failure. An unknown name that makes getEntry return null throws here, and
            // the catch turns that into -1.
            if (entry.run(null, null, false) != null)
                return 0;
            else
                return -1;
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
}   // end of MonteCarloRunTask class
