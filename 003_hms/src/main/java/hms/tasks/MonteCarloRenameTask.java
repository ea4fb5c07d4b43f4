package hms.tasks;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;
import hms.model.montecarlo.MonteCarloEntry;

import java.util.concurrent.Callable;

/**
 * Renames a Monte Carlo entry and sets the value on the entry that the rename returns.
 */
public class MonteCarloRenameTask implements Callable
{
    public MonteCarloRenameTask(String sourceName)
    {
        this.sourceName = sourceName;
        newName = "";
        value = "";
    }

    public void setNewName(String newName)
    {
        this.newName = newName;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

   /**
    * Renames a Monte Carlo entry and sets the value of the renamed entry.
    * 
    * @return    success (0) or failure (-1)
    * @throws Exception 
    */
    public Integer execute() throws Exception
    {
        try
        {
            MonteCarloEntry srcEntry = ModelRegistry.getInstance().getMonteCarloManager().getEntry(sourceName);
            // The manager returns the renamed entry directly. A null result gives -1 without an
            // error report.
            MonteCarloEntry entry = ModelRegistry.getInstance().getMonteCarloManager().renameEntry(srcEntry, newName);
            if (entry != null)
            {
                // value is an empty string unless setValue was called, so an unset value still
                // overwrites the entry's value.
                entry.setValue(value);
                return 0;
            }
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

    private String sourceName;      // existing Monte Carlo name
    private String newName;         // new Monte Carlo name
    private String value;           // Monte Carlo value
}   // end of MonteCarloRenameTask class
